/*
 * Builds and maintains the on-device SQLite schema for one data source, named by a caller-supplied
 * string that becomes the database file name. The outer class only forwards open and close calls
 * to a private SQLiteOpenHelper subclass, which the framework drives on first open. A new file
 * runs onCreate to build every table, an older stored version runs onUpgrade, and a newer one runs
 * onDowngrade. Apart from one fixed version pair that is altered in place, an upgrade drops every
 * table and rebuilds it through onCreate, so local rows do not survive. No table declares a
 * foreign key, so neither the creation order nor the drop order carries a dependency.
 */
package com.evtania.expo.helpers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ExpodatDatabaseOpenHelper {

	/**
	 * The framework stores this in the file's user version and compares it on every open. A file
	 * at 0 is built by onCreate, one below 150 goes to onUpgrade, and one above 150 reaches
	 * onDowngrade. For example, 149 upgrades to 150 by dropping and rebuilding every table.
	 * Raising this number is the only way existing installs pick up a changed schema, because
	 * onCreate runs only for new files.
	 */
	private static final int DATABASE_VERSION = 150;
	/**
	 * Single framework helper per instance, and all three public methods delegate to it. The
	 * framework caches the opened database inside it, so every caller of this object shares one
	 * handle until close.
	 */
	private final DatabaseHelper mDatabaseHelper;

	public ExpodatDatabaseOpenHelper(Context context, String expodatUrl) {
		// Each distinct string gets its own file: for example "demo" maps to demo.sqlite, with its
		// own tables and stored version. A null argument yields "null.sqlite" through string
		// concatenation.
		String name = expodatUrl + ".sqlite";

		// A null cursor factory selects the default cursors. The framework helper does not open
		// the file in its constructor. Creation or upgrade happens on the first get*Database call,
		// so construction is cheap and schema errors only surface there.
		mDatabaseHelper = new DatabaseHelper(context, name, null,
				DATABASE_VERSION);
	}

	/**
	 * On a new or outdated file, the first call runs onCreate or onUpgrade before returning, which
	 * can take a while when every table is rebuilt. Later calls return the same open handle.
	 */
	public SQLiteDatabase getWritableDatabase() {
		return mDatabaseHelper.getWritableDatabase();
	}

	/**
	 * The framework tries the writable path first, so this usually returns the same handle as the
	 * writable getter and can trigger onCreate or onUpgrade in the same way. It falls back to a
	 * read-only handle only when the file cannot be opened for writing.
	 */
	public SQLiteDatabase getReadableDatabase() {
		return mDatabaseHelper.getReadableDatabase();
	}

	/**
	 * Closes the handle shared by both getters. Cursors or database references that callers still
	 * hold become unusable. The next getter call reopens the file.
	 */
	public synchronized void close() {
		mDatabaseHelper.close();
	}

	/**
	 * Framework callback class holding the whole schema, one create method per table, plus the
	 * version policy in onUpgrade and onDowngrade. Because the class is private, its callbacks and
	 * the name constants nested in it can only be reached from this file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(final Context context, final String name,
				final SQLiteDatabase.CursorFactory factory, final int version) {
			super(context, name, factory, version);
		}

		/**
		 * The framework runs this once per new file inside a transaction it opens itself. If any
		 * statement throws, nothing is kept and the version stays 0, so the next open tries again
		 * from scratch.
		 */
		@Override
		public void onCreate(final SQLiteDatabase sqLiteDatabase) {
			// recreate also calls this after its drops. Each table added here needs a matching
			// DROP there, otherwise the rebuild fails with a "table already exists" error.
			this.createChatMsgTable(sqLiteDatabase);
			this.createDirectoriesTable(sqLiteDatabase);
			this.createExpositionsTable(sqLiteDatabase);
			this.createParamsTable(sqLiteDatabase);
			this.createManagerMeetTable(sqLiteDatabase);
			this.createManagerMeetsExtTable(sqLiteDatabase);
			this.createSetMeetStatusesTable(sqLiteDatabase);
			this.createSurveyQuestionsTable(sqLiteDatabase);
			this.createSurveysTable(sqLiteDatabase);
			this.createCodeUserProfiles(sqLiteDatabase);
			this.createSurveyAnswersTable(sqLiteDatabase);
			this.createProfilesTable(sqLiteDatabase);
			this.createFaqTable(sqLiteDatabase);
			this.createAddMessageTable(sqLiteDatabase);
			this.createExpoProgramItemsTable(sqLiteDatabase);
			this.createCompaniesTable(sqLiteDatabase);
			this.createExhibitorsTable(sqLiteDatabase);
			this.createItemsTable(sqLiteDatabase);
			this.createAttachesTable(sqLiteDatabase);
			this.createBroadcastsTable(sqLiteDatabase);
			this.createRubricatorsTable(sqLiteDatabase);
			this.createFavProgramsTable(sqLiteDatabase);
			this.createFavCompaniesTable(sqLiteDatabase);
			this.createNewsTable(sqLiteDatabase);
			this.createMobAppImagesTable(sqLiteDatabase);
			this.createSpeakersTable(sqLiteDatabase);
			this.createExpoGalleryTable(sqLiteDatabase);
			this.createCompGalleryTable(sqLiteDatabase);
			this.createVisitorsTable(sqLiteDatabase);
			this.createVisitorAvalsTable(sqLiteDatabase);
			this.createAddVisitsTable(sqLiteDatabase);
			this.createAnketsTable(sqLiteDatabase);
			this.createAppointmentsTable(sqLiteDatabase);
			this.createProgramQuestions(sqLiteDatabase);
		}

		/**
		 * AUTOINCREMENT makes SQLite assign _id from its sequence table and never reuse a value,
		 * even after the highest row is deleted. datecheck is stored as TEXT here.
		 */
		private void createAddVisitsTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE AddVisits (" +
					"_id INTEGER PRIMARY KEY autoincrement, " +
					"cardkey TEXT, " +
					"datecheck TEXT, " +
					"expoId INTEGER, " +
					"compId INTEGER, " +
					"standId INTEGER, " +
					"items TEXT" +
					")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * _id has no AUTOINCREMENT, so it aliases the rowid and an insert can supply it. If an
		 * insert omits it, SQLite picks one above the current maximum and may reuse a deleted top
		 * id. comp_id reads 0 when an insert omits it.
		 */
		private void createCompGalleryTable(final SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE CompGallery (" +
					"_id INTEGER PRIMARY KEY, " +
					"comp_id INTEGER DEFAULT 0, " +
					"url text, " +
					"status text, " +
					"title text, " +
					"title_en text, " +
					"title_lang3 text, " +
					"modified text" +
					")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * Same column set as CompGallery, keyed by expo_id instead of comp_id, plus group_name,
		 * which exists only in this table.
		 */
		private void createExpoGalleryTable(final SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE ExpoGallery (" +
					"_id INTEGER PRIMARY KEY, " +
					"expo_id INTEGER DEFAULT 0, " +
					"url text, " +
					"status text, " +
					"title text, " +
					"title_en text, " +
					"title_lang3 text, " +
					"group_name text, " +
					"modified text" +
					")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * Keyed by id rather than _id, so a cursor over this table lacks the _id column that
		 * Android's CursorAdapter requires unless the query aliases it. category_id and type_id
		 * are also added by the in-place branch of onUpgrade.
		 */
		private void createSpeakersTable(final SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE Speakers (" +
					"id INTEGER PRIMARY KEY, " +
					"exposition_id INTEGER DEFAULT 0, " +
					"name text, " +
					"name_en text, " +
					"description text, " +
					"description_en text, " +
					"image text, " +
					"name_lang3 text, " +
					"description_lang3 text, " +
					"search_text TEXT, " +
					"user_id integer default 0," +
					"published integer default 0," +
					"type_id INTEGER DEFAULT 0, " +
					"category_id INTEGER DEFAULT 0, " +
					"order_id integer default 0" +
					")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * Each person field is held three times: plain, _en and _lang3. search_text is an ordinary
		 * column that SQLite does not derive from the others, so whatever writes names must also
		 * write it. trash and order_id have no default, so omitted values read back as NULL, not
		 * 0.
		 */
		private void createVisitorsTable(final SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE Visitors (" +
					"id INTEGER PRIMARY KEY, " +
					"user_id INTEGER, " +
					"exposition_id INTEGER, " +
					"visitor_status_id INTEGER, " +
					"lastname TEXT, " +
					"firstname TEXT, " +
					"secondname TEXT, " +
					"company TEXT, " +
					"post TEXT, " +
					"lastname_en TEXT, " +
					"firstname_en TEXT, " +
					"secondname_en TEXT, " +
					"company_en TEXT, " +
					"post_en TEXT, " +
					"lastname_lang3 TEXT, " +
					"firstname_lang3 TEXT, " +
					"secondname_lang3 TEXT, " +
					"company_lang3 TEXT, " +
					"post_lang3 TEXT, " +
					"email TEXT, " +
					"mobilephone TEXT, " +
					"country TEXT, " +
					"city TEXT, " +
					"avatar TEXT, " +
					"whatsapp TEXT, " +
					"phone TEXT, " +
					"telegram TEXT, " +
					"view_contacts TEXT, " +
					"search_text TEXT, " +
					"trash INTEGER," +
					"order_id INTEGER" +
					")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * Built from the FavPrograms constants, but recreate drops it by the literal
		 * "FavPrograms". Renaming TABLE_NAME without that literal makes a later rebuild fail on
		 * "table already exists". UNIQUE(expo_id, expo_program_id) rejects a second (5, "12") row.
		 * SQLite treats NULLs as distinct, so rows with a null expo_id never conflict. The plain
		 * id column is separate from the _id key.
		 */
		private void createFavProgramsTable(
				final SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"create table " + FavPrograms.TABLE_NAME + " ("
					+ FavPrograms.ID + " integer primary key autoincrement, "
					+ "id integer default null, "
					+ FavPrograms.EXPOSITION_ID_COLUMN
					+ " integer default null, "
					+ FavPrograms.EXPO_PROGRAM_ID_COLUMN + " text not null,"
					+ "trash INTEGER," +
					"CONSTRAINT "
					+ "expo_id_to_" + FavPrograms.EXPO_PROGRAM_ID_COLUMN + " "
					+ "UNIQUE (" + FavPrograms.EXPOSITION_ID_COLUMN
					+ "," + FavPrograms.EXPO_PROGRAM_ID_COLUMN + ")"
					+ ")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * Mirrors FavPrograms, with a UNIQUE(expo_id, company_id) pair in place of the program id.
		 * The same caveat applies: the literal drop name in recreate must track TABLE_NAME.
		 * company_id is declared text not null.
		 */
		private void createFavCompaniesTable(
				final SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"create table " + FavCompanies.TABLE_NAME + " ("
					+ FavCompanies.ID + " integer primary key autoincrement, "
					+ "id integer default null, "
					+ FavCompanies.EXPOSITION_ID_COLUMN
					+ " integer default null, "
					+ FavCompanies.COMPANY_ID_COLUMN + " text not null," +
					"trash INTEGER," +
					"CONSTRAINT "
					+ "expo_id_to_" + FavCompanies.COMPANY_ID_COLUMN + " "
					+ "UNIQUE (" + FavCompanies.EXPOSITION_ID_COLUMN
					+ "," + FavCompanies.COMPANY_ID_COLUMN + ")"
					+ ")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * answer_values, answer_value_other and lang are NOT NULL with no default, so an insert
		 * that omits any of them fails with a constraint error. transferred and timestamp read 0
		 * when omitted.
		 */
		private void createSurveyAnswersTable(
				final SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"create table survey_answers ("
					+ "_id integer primary key autoincrement, "
					+ "expo_id integer default null, "
					+ "company_id integer default 0, "
					+ "survey_id integer not null default 0, "
					+ "card_key text, "
					+ "question_id integer default null, "
					+ "answer_values text not null, "
					+ "answer_value_other text not null, "
					+ "timestamp integer default 0, "
					+ "agreement text default null, "
					+ "manager_id integer default 0, "
					+ "meet_num text, "
					+ "system_value text default null, "
					+ "lang text not null, "
					+ "transferred integer default 0"
					+ ");";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * UNIQUE(expo_id, code) allows one row per code within an expo_id. For example, a second
		 * insert of (3, "A1") fails. A row whose expo_id or code is null never collides, because
		 * SQLite treats NULLs as distinct.
		 */
		private void createCodeUserProfiles(final SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE CodeUserProfiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"expo_id INTEGER, " +
					"code TEXT, " +
					"message TEXT, " +
					"full_name TEXT, " +
					"post TEXT, " +
					"company TEXT, " +
					"search_text TEXT, " +
					"visitor_status_id INTEGER, " +
					"CONSTRAINT expo_code UNIQUE (expo_id,code)" +
					")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * meet_id defaults to -1, so a row inserted without it reads back -1 rather than NULL. _id
		 * is a local autoincrement key.
		 */
		private void createManagerMeetTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE ManagerMeets (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"meet_id INTEGER DEFAULT -1, " +
					"in_update INTEGER, " +
					"exposition_id INTEGER, " +
					"date INTEGER, " +
					"status TEXT, " +
					"cart_guid TEXT, " +
					"company_id INTEGER, " +
					"meet_num TEXT, " +
					"other_manager INTEGER, " +
					"search_text TEXT, " +
					"order_by_title TEXT, " +
					"is_archived INTEGER, " +
					"created_local INTEGER, " +
					"trash INTEGER)";

			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * api_meet_ext_id likewise defaults to -1 when an insert leaves it out. This table and
		 * SetMeetStatuses both carry an internal_meet_id column, with no foreign key declared.
		 */
		private void createManagerMeetsExtTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE ManagerMeetsExt (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"api_meet_ext_id INTEGER DEFAULT -1, " +
					"internal_meet_id INTEGER, " +
					"type INTEGER, " +
					"date_created INTEGER, " +
					"date_check INTEGER, " +
					"msg TEXT, " +
					"filepath TEXT, " +
					"trash INTEGER, " +
					"author_id INTEGER, " +
					"search_text TEXT, " +
					"order_by_title TEXT)";

			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * No unique constraint, so repeated rows for the same internal_meet_id accumulate rather
		 * than replace each other. datecheck is INTEGER here, while AddVisits and Profiles declare
		 * datecheck as TEXT.
		 */
		private void createSetMeetStatusesTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE SetMeetStatuses (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"internal_meet_id INTEGER, " +
					"status_id INTEGER, " +
					"message TEXT, " +
					"datecheck INTEGER)";

			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * Keyed by an autoincrement id rather than _id, and holds nothing but the message text.
		 */
		private void createAddMessageTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE support_request (" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"message TEXT)";

			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * _id has no AUTOINCREMENT, so an insert can carry its own id. Inserting an id that
		 * already exists fails unless the insert uses a replace conflict strategy.
		 */
		private void createChatMsgTable(final SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE ChatMsg (_id INTEGER PRIMARY KEY, " +
					"expoId INTEGER, " +
					"fromUser INTEGER, " +
					"toUser INTEGER, " +
					"message TEXT, " +
					"sent INTEGER, " +
					"read INTEGER, " +
					"lastname TEXT, " +
					"firstname TEXT, " +
					"secondname TEXT, " +
					"company TEXT, " +
					"post TEXT, " +
					"avagar TEXT" +
					")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * Rows inserted without published or trash count as published (1) and not trashed (0). The
		 * in-place branch of onUpgrade adds both columns with the same defaults.
		 */
		private void createDirectoriesTable(final SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE Directories (_id INTEGER PRIMARY KEY, " +
					"parent_id INTEGER, " +
					"in_update INTEGER, " +
					"alias TEXT, " +
					"title TEXT, " +
					"title_lang3 TEXT, " +
					"published INTEGER default 1, " +
					"trash INTEGER default 0, " +
					"title_en TEXT" +
					")";
			sqLiteDatabase.execSQL(sql);
		}

		private void createRubricatorsTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE Rubricators (_id INTEGER PRIMARY KEY, " +
					"exposition_id INTEGER, " +
					"company_id INTEGER, " +
					"directory_id INTEGER, " +
					"value TEXT, " +
					"value_en TEXT, " +
					"value_lang3 TEXT, " +
					"directory_pid INTEGER)";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * Each row carries its own lang value, so rows for several languages sit side by side
		 * instead of in the _en and _lang3 columns used by most other tables.
		 */
		private void createNewsTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE News (_id INTEGER PRIMARY KEY, " +
					"exposition_id INTEGER, " +
					"publish_up INTEGER, " +
					"title TEXT, " +
					"fulltext TEXT, " +
					"image TEXT, " +
					"isorgnews INTEGER, " +
					"lang TEXT" +
					")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * action_col and the four goto_ columns are the ones the in-place branch of onUpgrade adds
		 * to this table.
		 */
		private void createMobAppImagesTable(
				final SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE MobAppImages (_id INTEGER PRIMARY KEY, " +
					"exposition_id INTEGER, " +
					"type_id INTEGER, " +
					"order_id INTEGER, " +
					"trash INTEGER, " +
					"title TEXT, " +
					"title_en TEXT, " +
					"image TEXT, " +
					"title_lang3 TEXT, " +
					"image_lang3 TEXT, " +
					"image_en TEXT, " +
					"link TEXT, " +
					"action_col TEXT, " +
					"goto_id INTEGER, " +
					"goto_link INTEGER, " +
					"goto_news_id INTEGER, " +
					"goto_program_id INTEGER" +
					")";

			sqLiteDatabase.execSQL(sql);
		}

		private void createBroadcastsTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE Broadcasts (_id INTEGER PRIMARY KEY, " +
					"exposition_id INTEGER, " +
					"name TEXT, " +
					"name_en TEXT, " +
					"link TEXT, " +
					"link_en TEXT, " +
					"dt_start INTEGER, " +
					"dt_end INTEGER, " +
					"ordering INTEGER, " +
					"name_lang3 TEXT, " +
					"link_lang3 TEXT, " +
					"page_link TEXT)";

			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * Widest table. Localized text follows the plain, _en and _lang3 pattern, next to lang1,
		 * lang2 and lang3 columns. is_next reads 0 when omitted. Columns added here reach existing
		 * installs only when DATABASE_VERSION is raised, which rebuilds the table.
		 */
		private void createExpositionsTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" + "CREATE TABLE Expositions (_id INTEGER PRIMARY KEY, " +
					"in_update INTEGER, " +
					"name TEXT, " +
					"name_en TEXT, " +
					"short_name TEXT, " +
					"short_name_en TEXT, " +
					"description TEXT, " +
					"description_en TEXT, " +
					"image_url TEXT, " +
					"image_en_url TEXT, " +
					"logo_url TEXT, " +
					"date_start INTEGER, " +
					"date_finish INTEGER, " +
					"manager_comp_id INTEGER, " +
					"city TEXT, " +
					"address TEXT, " +
					"contacts TEXT, " +
					"contacts_en TEXT, " +
					"dop_link TEXT, " +
					"website TEXT, " +
					"company_id INTEGER, " +
					"is_visitor INTEGER, " +
					"layout_expo TEXT, " +
					"visitor_code TEXT, " +
					"driving_directions TEXT, " +
					"rubricators TEXT, " +
					"layout_regions TEXT, " +
					"desc_ru TEXT, " +
					"desc_html TEXT, " +
					"chat_visitor TEXT, " +
					"chat_exhibitor TEXT, " +
					"contact_info TEXT, " +
					"contact_info_en TEXT, " +
					"language_params TEXT, " +
					"app_life_status INTEGER, " +
					"menu_params TEXT, " +

					"additional_info TEXT, " +
					"additional_info_en TEXT, " +

					"additional_info_2 TEXT, " +
					"additional_info_2_en TEXT, " +

					"additional_info_3 TEXT, " +
					"additional_info_3_en TEXT, " +

					"additional_info_4 TEXT, " +
					"additional_info_4_en TEXT, " +

					"additional_info_5 TEXT, " +
					"additional_info_5_en TEXT, " +

					"additional_info_6 TEXT, " +
					"additional_info_6_en TEXT, " +

					"lang1 TEXT, " +
					"lang2 TEXT, " +
					"lang3 TEXT, " +
					"name_lang3 TEXT, " +
					"short_name_lang3 TEXT, " +
					"description_lang3 TEXT, " +
					"image_lang3_url TEXT, " +
					"contacts_lang3 TEXT, " +
					"desc_html_lang3 TEXT, " +
					"contact_info_lang3 TEXT, " +
					"additional_info_lang3 TEXT, " +
					"additional_info_2_lang3 TEXT, " +
					"additional_info_3_lang3 TEXT, " +
					"additional_info_4_lang3 TEXT, " +
					"additional_info_5_lang3 TEXT, " +
					"additional_info_6_lang3 TEXT, " +

					"is_next INTEGER DEFAULT 0" +

					")";

			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * country_id defaults to 0 here and is added with the same default by the in-place branch
		 * of onUpgrade. is_favorite reads 0 unless set.
		 */
		private void createCompaniesTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" + "CREATE TABLE Companies (_id INTEGER PRIMARY KEY, "
					+ "name TEXT, " + "name_en TEXT, " + "short_name TEXT, "
					+ "short_name_en TEXT, " + "description TEXT, "
					+ "description_en TEXT, " + "short_desc TEXT, "
					+ "short_desc_en TEXT, " + "image TEXT, " + "logo TEXT, "
					+ "website TEXT, " + "email TEXT, " + "contacts TEXT, "
					+ "contacts_en TEXT, " + "link_pres TEXT, "
					+ "link_video TEXT, "
					+ "country_id INTEGER default 0, "
					+ "persons_json TEXT, "
					+ "name_lang3 TEXT, " + "short_name_lang3 TEXT, "
					+ "description_lang3 TEXT, " + "short_desc_lang3 TEXT, "
					+ "contacts_lang3 TEXT, "
					+ "is_favorite INTEGER DEFAULT 0" + ")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * is_favorite, published and type_id read 0 when omitted. speakersList and questions_list
		 * are plain TEXT, so each list is stored as one serialized string.
		 */
		private void createExpoProgramItemsTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" + "CREATE TABLE ExpoProgramItems (_id INTEGER PRIMARY KEY, "
					+ "exposition_id INTEGER, " + "date_start INTEGER, "
					+ "date_end INTEGER, "
					+ "prename TEXT, "
					+ "prename_en TEXT, "
					+ "name TEXT, " + "name_en TEXT, " + "labels TEXT, "
					+ "company_id INTEGER, " + "description TEXT, "
					+ "description_en TEXT, " + "hall_name TEXT, "
					+ "hall_en_name TEXT, " + "chat_alias TEXT, "
					+ "cal_event_id INTEGER, "
					+ "is_favorite INTEGER DEFAULT 0, "
					+ "published INTEGER DEFAULT 0, "
					+ "type_id INTEGER DEFAULT 0, "

					+ "image TEXT, "

					+ "className TEXT, "
					+ "speakersList TEXT, "

					+ "questions_list TEXT, "
					+ "prename_lang3 TEXT, "
					+ "name_lang3 TEXT, "
					+ "description_lang3 TEXT, "
					+ "hall_lang3_name TEXT, "
					+ "link TEXT"
					+ ")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * Keyed by question_id. title, question_values and type are NOT NULL with no default and
		 * must be supplied. The integer flags are NOT NULL DEFAULT 0, so omitting one gives 0,
		 * while an explicit null fails.
		 */
		private void createSurveyQuestionsTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "CREATE TABLE Survey_questions ("
					+ "question_id integer PRIMARY KEY, "
					+ "survey_id integer not null default 0, "
					+ "title text not null, "
					+ "title_en text, "
					+ "title_lang3 text, "
					+ "question_values text not null, "
					+ "question_values_en TEXT, "
					+ "question_values_lang3 TEXT, "
					+ "answer_other integer not null default 0, "
					+ "ordering integer not null default 0, "
					+ "required integer not null default 0, "
					+ "mapping_rules text, "
					+ "type text not null, "
					+ "auto_next integer not null default 0, "
					+ "is_passed integer default 0, "
					+ "sr_formid integer not null default 0" + ")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * published, trash and passed are NOT NULL DEFAULT 0: an insert that omits them stores 0,
		 * but one that puts an explicit null fails. dt_start and dt_end are TEXT here.
		 */
		private void createSurveysTable(SQLiteDatabase sqLiteDatabase) {
			String sql =
					"CREATE TABLE Surveys ("
					+ "id INTEGER PRIMARY KEY, "
					+ "title text, "
					+ "title_en text, "
					+ "exposition_id INTEGER, "
					+ "dt_start TEXT, "
					+ "dt_end TEXT, "
					+ "published INTEGER not null default 0, "
					+ "trash INTEGER not null default 0, "
					+ "company_id INTEGER, "
					+ "last_msg TEXT, "
					+ "last_msg_en TEXT, "
					+ "title_lang3 text, "
					+ "last_msg_lang3 TEXT, "
					+ "passed INTEGER not null default 0, "
					+ "is_visitor_mode INTEGER default 0"
					+ ")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * ordering is declared text, so sorting on it compares strings: "10" sorts before "9".
		 */
		private void createFaqTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "CREATE TABLE Faq ("
					+ "id INTEGER PRIMARY KEY, "
					+ "title text, "
					+ "title_en text, "
					+ "faq text, "
					+ "faq_en text, "
					+ "type_id INTEGER DEFAULT 0, "
					+ "title_lang3 text, "
					+ "faq_lang3 text, "
					+ "app text, "
					+ "ordering text)";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * Both key columns are NOT NULL and unique as a pair, so there is exactly one value row
		 * per (cart_id, anket_id). A second insert for the same pair fails unless a conflict
		 * strategy is given.
		 */
		private void createVisitorAvalsTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "create table VisitorAvals ("
					+ "_id integer primary key autoincrement, "
					+ "cart_id integer not null, "
					+ "anket_id integer not null, "
					+ "value text, "
					+ "value_other text, "
					+ "CONSTRAINT "
					+ "cart_anket "
					+ "UNIQUE (cart_id,anket_id)"
					+ ")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * UNIQUE(company_id, exposition_id) over two NOT NULL columns allows one row per company
		 * per exposition. order_level reads 0 when omitted.
		 */
		private void createExhibitorsTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "create table Exhibitors ("
					+ "_id integer primary key autoincrement, "
					+ "company_id integer not null, "
					+ "exposition_id integer not null, "
					+ "space_number text, " + "scheme_pos text, "
					+ "order_level integer DEFAULT 0, " + "CONSTRAINT "
					+ "expo_code " + "UNIQUE (company_id,exposition_id)" + ")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * All fourteen text columns are NOT NULL with no default, so an insert must supply every
		 * one of them or fail. Only exposition_id has a default, 0.
		 */
		private void createProfilesTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "create table Profiles ("
					+ "_id integer primary key autoincrement, "
					+ "card_key text not null, "
					+ "datecheck text not null, "
					+ "firstname text not null, "
					+ "secondname text not null, "
					+ "lastname text not null, "
					+ "email text not null, "
					+ "exposition_id integer default 0, "
					+ "mobile_phone text not null, "
					+ "city text not null, "
					+ "company text not null, "
					+ "phone text not null, "
					+ "post text not null, "
					+ "email_biz text not null, "
					+ "website text not null, "
					+ "language text not null"
					+ ");";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * name has no unique constraint, so storing the same name twice leaves two rows, and a
		 * lookup by name can match both.
		 */
		private void createParamsTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" + "CREATE TABLE Params (" + "_id INTEGER PRIMARY KEY, "
					+ "name TEXT, " + "value TEXT)";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * expo_id and company_id are NOT NULL. trash and archive read 0 when omitted.
		 */
		private void createItemsTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" + "CREATE TABLE Items (_id INTEGER PRIMARY KEY, "
					+ "expo_id INTEGER NOT NULL, " + "company_id INTEGER NOT NULL, "
					+ "title TEXT, " + "title_en TEXT, "
					+ "fulltext TEXT, " + "fulltext_en TEXT, "
					+ "image TEXT, " + "datecheck TEXT, "
					+ "title_lang3 TEXT, "
					+ "fulltext_lang3 TEXT, "
					+ "trash INTEGER DEFAULT 0, "
					+ "archive INTEGER DEFAULT 0, "
					+ "rating TEXT, "
					+ "search_string TEXT)";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * isother, mask, ordering, required, sr_formid, sr_hide, sr_mapping_rules and title_lang3
		 * are the eight columns the in-place branch of onUpgrade adds. directory_id is not among
		 * them.
		 */
		private void createAnketsTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE Ankets (_id INTEGER PRIMARY KEY, " +
					"exposition_id INTEGER DEFAULT 0, " +
					"name TEXT, " +
					"title TEXT, " +
					"title_en TEXT, " +
					"title_lang3 TEXT, " +
					"type INTEGER DEFAULT 0, " +
					"isother INTEGER DEFAULT 0, " +
					"mask TEXT, " +
					"ordering INTEGER DEFAULT 0, " +
					"required INTEGER DEFAULT 0, " +
					"sr_formid INTEGER DEFAULT 0, " +
					"sr_hide INTEGER DEFAULT 0, " +
					"sr_mapping_rules TEXT, " +
					"directory_id INTEGER DEFAULT 0" +
					")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * item_id is NOT NULL. hits and size_kb read 0 when omitted.
		 */
		private void createAttachesTable(SQLiteDatabase sqLiteDatabase) {
			String sql = "" + "CREATE TABLE Attaches (_id INTEGER PRIMARY KEY, "
					+ "item_id INTEGER NOT NULL, "
					+ "filename TEXT, "
					+ "link TEXT, "
					+ "title TEXT, "
					+ "title_en TEXT, "
					+ "title_lang3 TEXT, "
					+ "hits INTEGER DEFAULT 0, "
					+ "size_kb INTEGER DEFAULT 0)";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * Constant holder for the FavPrograms schema. Its only readers are the create statement;
		 * recreate drops the table by literal name. Being abstract, it cannot be instantiated.
		 */
		public abstract static class FavPrograms {
			public static final String ID = "_id";
			public static final String TABLE_NAME = "FavPrograms";
			public static final String EXPO_PROGRAM_ID_COLUMN = "expo_program_id";
			public static final String EXPOSITION_ID_COLUMN = "expo_id";
		}

		/**
		 * Constant holder for the FavCompanies schema, used the same way as FavPrograms.
		 */
		public abstract static class FavCompanies {
			public static final String ID = "_id";
			public static final String TABLE_NAME = "FavCompanies";
			public static final String COMPANY_ID_COLUMN = "company_id";
			public static final String EXPOSITION_ID_COLUMN = "expo_id";
		}

		/**
		 * program_question_id, program_id and speaker_id are NOT NULL. pid_question has no default
		 * here, but the in-place branch of onUpgrade adds it with default 0. An omitted value
		 * therefore reads NULL in a new file and 0 in a migrated one.
		 */
		private void createProgramQuestions(SQLiteDatabase sqLiteDatabase) {
			String sql = "" +
					"CREATE TABLE ProgramQuestions " +
					"(_id integer primary key autoincrement, " +
					"program_question_id integer not null, " +
					"program_id integer not null, " +
					"speaker_id integer not null, " +
					"user_id integer, " +
					"created integer, " +
					"status integer, " +
					"pid_question integer, " +
					"questionText text, " +
					"author_name text" +
					")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * Create table of user appointments
		 */
		private void createAppointmentsTable(SQLiteDatabase sqLiteDatabase) {
			// user_id and staff_id are NOT NULL. Times appear twice, as integer starting_time and
			// ending_time and as text s_time and e_time, and SQLite does not keep the two forms in
			// step.
			String sql =
					"CREATE TABLE appointments (_id integer PRIMARY KEY, " +
					"user_id integer not null, " +
					"staff_id integer not null, " +
					"date_start text, " +
					"starting_time integer, " +
					"ending_time integer, " +
					"s_time text, " +
					"e_time text, " +
					"name text, " +
					"keyring text, " +
					"is_published integer, " +
					"is_checkout integer, " +
					"status_staff integer, " +
					"status_user integer, " +
					"expo_id integer, " +
					"target_id integer, " +
					"service_id integer, " +
					"sysmsg text, " +
					"sysmsg_en text, " +
					"sysmsg_lang3 text, " +
					"comments text, " +
					"address text, " +
					"created_local integer, " +
					"status_local integer" +
					")";
			sqLiteDatabase.execSQL(sql);
		}

		/**
		 * Drops every table that onCreate builds, each with IF EXISTS so a file lacking some of
		 * them still rebuilds, then calls onCreate for the current schema. Every local row is
		 * lost. It runs inside the framework's upgrade transaction, so a failure rolls the drops
		 * back as well.
		 */
		private void recreate(SQLiteDatabase sqLiteDatabase) {
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Broadcasts");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Rubricators");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Directories");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Expositions");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Params");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ManagerMeets");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ManagerMeetsExt");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SetMeetStatuses");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Survey_questions");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Surveys");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS CodeUserProfiles");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS survey_answers");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Profiles");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Faq");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS support_request");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ExpoProgramItems");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Companies");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Exhibitors");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Items");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Attaches");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ChatMsg");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS FavPrograms");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS FavCompanies");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS News");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS MobAppImages");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Speakers");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ExpoGallery");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS CompGallery");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Visitors");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS AddVisits");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS VisitorAvals");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Ankets");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS appointments");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ProgramQuestions");

			this.onCreate(sqLiteDatabase);
		}

		/**
		 * The framework's default throws, so opening a file whose stored version is above 150
		 * fails rather than rebuilding. Only onUpgrade discards data.
		 */
		@Override
		public void onDowngrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			super.onDowngrade(db, oldVersion, newVersion);
		}

		/**
		 * oldVersion comes from the file and newVersion is DATABASE_VERSION. The whole body runs
		 * inside the transaction the framework opens for upgrades.
		 */
		@Override
		public void onUpgrade(final SQLiteDatabase sqLiteDatabase, int oldVersion,
				int newVersion) {
			try {
				// Only 103 -> 108 is migrated in place; any other upgrade or a failed migration rebuilds all tables
				if(oldVersion == 103 && newVersion == 108){
					// Each added column also appears in that table's onCreate definition, so a
					// migrated file ends up with the same columns as a new one.
					sqLiteDatabase.execSQL("ALTER TABLE ProgramQuestions ADD pid_question integer default 0");
					sqLiteDatabase.execSQL("ALTER TABLE ProgramQuestions ADD author_name text");
					sqLiteDatabase.execSQL("ALTER TABLE Speakers ADD category_id integer default 0");
					sqLiteDatabase.execSQL("ALTER TABLE Speakers ADD type_id integer default 0");
					sqLiteDatabase.execSQL("ALTER TABLE MobAppImages ADD action_col TEXT");
					sqLiteDatabase.execSQL("ALTER TABLE MobAppImages ADD goto_id INTEGER");
					sqLiteDatabase.execSQL("ALTER TABLE MobAppImages ADD goto_link INTEGER");
					sqLiteDatabase.execSQL("ALTER TABLE MobAppImages ADD goto_news_id INTEGER");
					sqLiteDatabase.execSQL("ALTER TABLE MobAppImages ADD goto_program_id INTEGER");
					sqLiteDatabase.execSQL("ALTER TABLE Companies ADD country_id INTEGER default 0");

					sqLiteDatabase.execSQL("ALTER TABLE Ankets ADD isother INTEGER DEFAULT 0");
					sqLiteDatabase.execSQL("ALTER TABLE Ankets ADD mask TEXT");
					sqLiteDatabase.execSQL("ALTER TABLE Ankets ADD ordering INTEGER DEFAULT 0");
					sqLiteDatabase.execSQL("ALTER TABLE Ankets ADD required INTEGER DEFAULT 0");
					sqLiteDatabase.execSQL("ALTER TABLE Ankets ADD sr_formid INTEGER DEFAULT 0");
					sqLiteDatabase.execSQL("ALTER TABLE Ankets ADD sr_hide INTEGER DEFAULT 0");
					sqLiteDatabase.execSQL("ALTER TABLE Ankets ADD sr_mapping_rules TEXT");
					sqLiteDatabase.execSQL("ALTER TABLE Ankets ADD title_lang3 TEXT");

					sqLiteDatabase.execSQL("ALTER TABLE Directories ADD published INTEGER DEFAULT 1");
					sqLiteDatabase.execSQL("ALTER TABLE Directories ADD trash INTEGER DEFAULT 0");
				}
				else {
					// Every other version pair, such as 149 to 150, rebuilds all tables from
					// scratch and loses their rows.
					this.recreate(sqLiteDatabase);
				}
			} catch (SQLException e) {
				// execSQL errors are SQLiteException, a subclass of the caught type, for example
				// "duplicate column name" when an ALTER meets an existing column. Columns added
				// before the failure are dropped anyway by the rebuild. The trace only goes to the
				// log.
				e.printStackTrace();
				// If the else branch already failed inside recreate, this runs recreate a second
				// time. A failure here is not caught, so it leaves onUpgrade and the framework
				// rolls the transaction back, keeping the old file and version for the next open.
				this.recreate(sqLiteDatabase);
			}

		}
	}
}
