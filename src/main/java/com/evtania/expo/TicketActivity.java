/*
 * Shows a visitor's pass for one exposition, chosen by the intent extras for the exposition id and
 * the openPdf and vcardPdf flags. With either flag set, onCreate renders the first page of the
 * downloaded ticket or vCard PDF full-screen, or opens its URL in a browser if the file is absent.
 * Otherwise it draws an EAN-13 barcode, or a MECARD QR code when AppContract.isVipTex() is true,
 * and fills the name, company and post labels. The profile row is found with the key visitorCode
 * plus check digit, a dash and the exposition id. onResume raises the window brightness to full
 * and onPause restores the saved value.
 */
package com.evtania.expo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.evtania.expo.contracts.AppContract;
import com.evtania.expo.menu.InterfaceLanguage;
import com.evtania.expo.menu.InterfaceString;
import com.evtania.expo.menu.MainMenuItemType;
import com.evtania.expo.providers.CodeUserProfile;
import com.evtania.expo.providers.CodeUserProfileProvider;
import com.evtania.expo.providers.Directory;
import com.evtania.expo.providers.DirectoryProvider;
import com.evtania.expo.providers.Exposition;
import com.evtania.expo.providers.ExpositionProvider;
import com.evtania.expo.ui.TouchImageView;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.io.File;
import java.util.List;

import qrCode.QrCodeEncoder;

public class TicketActivity extends BottomNavBarActivity
{

    /**
     * Intent extra read as a long, defaulting to -1; an exposition that cannot be found closes the
     * screen.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    /**
     * Boolean extras that switch between PDF mode and barcode mode; if both are set, the title and
     * the bottom bar follow vcardPdf.
     */
    public static final String OPEN_PDF_BUNDLE_KEY = "openPdf";
    public static final String VCARD_PDF_BUNDLE_KEY = "vcardPdf";

    private static final String LOG_TAG = "TicketFragment";

    private Button mTicketButton;
    private TouchImageView mTouchImageView;
    private TouchImageView mFullScreenTouchImageView;
    /**
     * Holds the brightness saved in onResume for onPause to restore; onResume always runs before
     * onPause, so the initial 128 is never written back.
     */
    float defaultBrightness = 128.0f;

    private DatabaseManager mDatabaseManager;
    private UserProfile mUserProfile;
    private CodeUserProfile mCodeUserProfile;
    private TextView mVisitorStatusTextView;
    private TextView mFullNameTextView;
    private TextView mCompanyTextView;
    private TextView mPostTextView;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Both modes use the same view ids (ticketButton, the two TouchImageViews, the labels and
        // the bottom bar), so each layout must define all of them.
        if( AppContract.isVipTex() || AppContract.isEvtaniaMode() )
        {
            setContentView( R.layout.activity_ticket_viptex );
        }
        else
        {
            setContentView( R.layout.activity_ticket );
        }

        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        // Tapping anywhere on the toolbar acts like Back, not only the up arrow.
        toolbar.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                onBackPressed();
            }
        } );
        setSupportActionBar( toolbar );
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true );
        // Button
        mTicketButton = (Button) findViewById( R.id.ticketButton );
        // ImageView
        mTouchImageView = (TouchImageView) findViewById( R.id.touchImageView );
        mFullScreenTouchImageView = (TouchImageView) findViewById( R.id.fullScreenTouchImageView );
        // DatabaseManager
        mUserProfile = UserProfile.getInstance();
        // The database is opened per user GUID, so profile and directory lookups only see the
        // current user's data.
        mDatabaseManager = DatabaseManager.getInstance( this, mUserProfile.getUserGuid() );
        ExpositionProvider expositionProvider = new ExpositionProvider( mDatabaseManager.getDb(),
                AuxManager.getInstance( this ).getDesiredLanguage() );
        // Intent
        Intent intent = getIntent();
        long expoId = -1;
        boolean openPdf = false;
        boolean vcardPdf = false;
        // With no intent, expoId stays -1 and the select below is expected to find nothing, which
        // closes the screen.
        if( intent != null )
        {
            expoId = intent.getLongExtra( EXPOSITION_ID_BUNDLE_KEY, -1 );
            openPdf = intent.getBooleanExtra( OPEN_PDF_BUNDLE_KEY, false );
            vcardPdf = intent.getBooleanExtra( VCARD_PDF_BUNDLE_KEY, false );
        }

        if( openPdf || vcardPdf )
        {
            // Only the label changes here; the click handler set below decides which file the
            // button opens.
            mTicketButton.setText( getResources().getString( R.string.pdf_ticketext ) );
        }

        final Exposition exposition = expositionProvider.select( expoId );
        if( exposition == null )
        {
            // finish() does not leave onCreate, so the return is needed; without it the code would
            // dereference a null exposition.
            finish();
            return;
        }
        // Barcode mode reads twelve characters of this code, so a missing code closes the screen
        // even in PDF mode.
        if( exposition.getVisitorCode() == null )
        {
            finish();
            return;
        }

        // Ticket-Button
        final boolean finalOpenPdf = openPdf;
        final boolean finalVcardPdf = vcardPdf;
        mTicketButton.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                try
                {
                    File localFile = null;
                    String url = null;
                    // When both flags are set, openPdf wins here, and with neither set the button
                    // opens the ticket too. The title and bottom-bar choices below check vcardPdf
                    // first instead.
                    if( finalOpenPdf || !finalVcardPdf )
                    {
                        // The condition covers every combination of flags, so localFile is always
                        // assigned before the exists() check.
                        localFile = exposition.getTicketLocalFile( TicketActivity.this );
                        url = exposition.getTicketUrl();
                    }
                    else if( finalVcardPdf )
                    {
                        localFile = exposition.getVcardLocalFile( TicketActivity.this );
                        url = exposition.getVcardUrl();
                    }

                    if( localFile.exists() )
                    {
                        Intent target = new Intent( Intent.ACTION_VIEW );
                        // The authority string must match the FileProvider declared in the
                        // manifest, or getUriForFile throws and the catch below swallows it.
                        Uri localPdfUri = FileProvider.getUriForFile( TicketActivity.this, "com.evtania.expo.provider", localFile );

                        target.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

                        // Grants read and write access on the content URI to every activity that
                        // resolves the intent, so viewers started outside this task can open the
                        // file.
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            TicketActivity.this.grantUriPermission(packageName, localPdfUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        target.setDataAndType( localPdfUri, "application/pdf" );
                        startActivity( target );
                    }
                    else
                    {
                        // With no local copy, the remote URL is handed to a browser instead.
                        openInBrowser( url );
                    }
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }
            }
        } );

        // Stored in mExposition, which the title and bottom-bar lookups below read.
        mExposition = exposition;
        InterfaceString ticketString;

        // vcardPdf is checked before openPdf, so with both flags set the title says vCard while
        // the button opens the ticket.
        if( vcardPdf )
        {
            ticketString = mExposition.getInterfaceSettings( this ).getInterfaceStrings().get( MainMenuItemType.VCARDEXT );
        }
        else if( openPdf )
        {
            ticketString = mExposition.getInterfaceSettings( this ).getInterfaceStrings().get( MainMenuItemType.TICKETEXT );
        }
        else
        {
            ticketString = mExposition.getInterfaceSettings( this ).getInterfaceStrings().get( MainMenuItemType.TICKET );
        }

        // The string is resolved in the language taken from the current context.
        String title = ticketString.get( InterfaceLanguage.initFromContext( this ), this );

        actionBar.setTitle( title );
        /** BottomNavigationView */
        MainMenuItemType currentItemType;
        Integer index;
        // index and currentItemType tell setupBottomNavBar which bottom item this screen
        // represents.
        if( vcardPdf )
        {
            currentItemType = MainMenuItemType.VCARDEXT;
            index = mExposition.getInterfaceSettings( this ).getBottomItemIndex( MainMenuItemType.VCARDEXT );
        }
        else if( openPdf )
        {
            currentItemType = MainMenuItemType.TICKETEXT;
            index = mExposition.getInterfaceSettings( this ).getBottomItemIndex( MainMenuItemType.TICKETEXT );
        }
        else
        {
            currentItemType = MainMenuItemType.TICKET;
            index = mExposition.getInterfaceSettings( this ).getBottomItemIndex( MainMenuItemType.TICKET );
        }
        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById( R.id.bottomNavigationView );
        setupBottomNavBar(exposition, mDatabaseManager, bottomNavigationView, null, index, currentItemType);

        if( openPdf || vcardPdf )
        {
            // In PDF mode the full-screen image covers the layout; the same visibility is set
            // again once a page has rendered.
            mFullScreenTouchImageView.setVisibility( View.VISIBLE );

            try
            {
                File localFile = null;
                String url = null;
                if( openPdf )
                {
                    localFile = exposition.getTicketLocalFile( this );
                    url = exposition.getTicketUrl();
                }
                else if( vcardPdf )
                {
                    localFile = exposition.getVcardLocalFile( this );
                    url = exposition.getVcardUrl();
                }

                if( localFile.exists() )
                {
                    ParcelFileDescriptor parcelFileDescriptor
                            = ParcelFileDescriptor.open( localFile, ParcelFileDescriptor.MODE_READ_ONLY );
                    PdfRenderer pdfRenderer = new PdfRenderer( parcelFileDescriptor );
                    // Only page 0 is rendered, and a PDF with zero pages leaves the image empty.
                    // The bitmap is sized to the page's width and height in points, and the null
                    // clip and null transform make the page fill the whole bitmap.
                    if( pdfRenderer.getPageCount() > 0 )
                    {
                        PdfRenderer.Page pdfRendererPage = pdfRenderer.openPage( 0 );
                        Bitmap renderedBitmap = Bitmap.createBitmap( pdfRendererPage.getWidth(), pdfRendererPage.getHeight(), Bitmap.Config.ARGB_8888 );
                        pdfRendererPage.render( renderedBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY );
                        mFullScreenTouchImageView.setVisibility( View.VISIBLE );
                        mFullScreenTouchImageView.setImageBitmap( renderedBitmap );
                        // The page is closed before the renderer, as PdfRenderer requires; only
                        // one page may be open at a time.
                        pdfRendererPage.close();
                    }
                    pdfRenderer.close();
                }
                else
                {
                    openInBrowser( url );
                    // After starting the browser, the screen goes back, since there is nothing to
                    // render.
                    onBackPressed();
                }
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }

        }
        else
        {
            mFullScreenTouchImageView.setVisibility( View.GONE );
            // EAN-13 check digit of the visitor code
            String visitorCode = exposition.getVisitorCode();
            int sum = 0;
            for( int i = 12; i >= 1; i-- )
            {
                int modulus = i % 2;
                if( modulus == 0 )
                {
                    // multiplyBy3
                    sum += Character.getNumericValue( visitorCode.charAt( i - 1 ) ) * 3;
                }
                else
                {
                    // plusTheSame
                    sum += Character.getNumericValue( visitorCode.charAt( i - 1 ) );
                }
            }
            int numberAfterComma = sum % 10;
            // A remainder of 0 gives check digit 0, not 10, so the key always gains exactly one
            // digit.
            int checkDigit = (numberAfterComma != 0) ? 10 - numberAfterComma : numberAfterComma;
            CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance( this ).getDesiredLanguage()
            );
            long expositionId = exposition.getId();
            // The lookup key is the 13-digit code, a dash and the exposition id; for example,
            // "4006381333931-7" for exposition 7.
            String companyUserCode = visitorCode + checkDigit + "-" + expositionId;
            // The long id is narrowed to int with intValue(), which keeps only the low 32 bits.
            mCodeUserProfile = codeUserProfileProvider.select( companyUserCode, Long.valueOf( expoId ).intValue() );
            if( AppContract.isVipTex() )
            {
                // This path shows a QR code instead of a barcode and hides the ticket button and
                // the company and post labels.
                showQrMeCard( exposition );
            }
            else
            {
                // EAN-13 barcode
                MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                // A code made only of digits passes through Uri.encode unchanged.
                String inputStr = Uri.encode( exposition.getVisitorCode(), "utf-8" );
                try
                {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
                    // The barcode is as wide as the display in pixels and a fixed 320 px tall.
                    int width = displayMetrics.widthPixels;

                    int height = 320;
                    // ZXing's EAN-13 writer takes twelve digits and appends the check digit, or
                    // checks a thirteenth one; other input makes encode throw, and the catch below
                    // skips everything after it.
                    BitMatrix bitMatrix = multiFormatWriter.encode( inputStr, BarcodeFormat.EAN_13, width, height );
                    Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
                    // The matrix is copied one pixel at a time; at 1080 px wide that is 1080×320 =
                    // 345,600 setPixel calls on the UI thread.
                    for( int i = 0; i < width; i++ )
                    {
                        for( int j = 0; j < height; j++ )
                        {
                            bitmap.setPixel( i, j, bitMatrix.get( i, j ) ? Color.BLACK : Color.WHITE );
                        }
                    }
                    if( bitmap != null )
                    {
                        mTouchImageView.setImageBitmap( bitmap );
                    }
                    else
                    {
                        Toast.makeText( this.getApplicationContext(),
                                getResources().getString( R.string.error_other ), Toast.LENGTH_SHORT ).show();
                    }
                    /** VisitorStatus, FullName, Company, Post */
                    mVisitorStatusTextView = (TextView) findViewById( R.id.visitorStatusTextView );
                    mFullNameTextView = (TextView) findViewById( R.id.fullNameTextView );
                    mCompanyTextView = (TextView) findViewById( R.id.companyTextView );
                    mPostTextView = (TextView) findViewById( R.id.postTextView );
                    // init visitorStatus
                    int visitorStatusId = mCodeUserProfile.getVisitorStatusId();
                    DirectoryProvider directoryProvider = new DirectoryProvider(
                            mDatabaseManager.getDb(),
                            AuxManager.getInstance( this ).getDesiredLanguage() );
                    Directory visitorStatusDirectory = directoryProvider.select( visitorStatusId );
                    // If the status id has no directory entry, the label is hidden rather than
                    // left blank.
                    if( visitorStatusDirectory != null )
                    {
                        mVisitorStatusTextView.setText( visitorStatusDirectory.getTitle() );
                    }
                    else
                    {
                        mVisitorStatusTextView.setVisibility( View.GONE );
                    }
                    // init userProfile
                    String fullName = mUserProfile.getFullName();
                    String company = mUserProfile.getCompany();
                    String post = mUserProfile.getPost();

                    // Each profile label is shown only when its text is non-empty, so stale layout
                    // text never appears.
                    if( !TextUtils.isEmpty( fullName ) )
                    {
                        mFullNameTextView.setText( fullName );
                        mFullNameTextView.setVisibility( View.VISIBLE );
                    }
                    else
                    {
                        mFullNameTextView.setVisibility( View.GONE );
                    }
                    if( !TextUtils.isEmpty( company ) )
                    {
                        mCompanyTextView.setText( company );
                        mCompanyTextView.setVisibility( View.VISIBLE );
                    }
                    else
                    {
                        mCompanyTextView.setVisibility( View.GONE );
                    }
                    if( !TextUtils.isEmpty( post ) )
                    {
                        mPostTextView.setText( post );
                        mPostTextView.setVisibility( View.VISIBLE );
                    }
                    else
                    {
                        mPostTextView.setVisibility( View.GONE );
                    }
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the QR content stored on the matching profile row (getQrCodeEvtania) with only the
     * full name visible, and hides the status label, the company and post labels and the ticket
     * button. The check digit is added only when the visitor code is exactly twelve characters
     * long; any other length is used as it is, followed by "-" and the exposition id. Any failure,
     * including a missing profile row, is caught and logged, leaving the views as they were.
     */
    private void showEvtaniaQR( Exposition exposition )
    {
        try
        {
            /** VisitorStatus, FullName, Company, Post */

            mVisitorStatusTextView = (TextView) findViewById( R.id.visitorStatusTextView );
            mFullNameTextView = (TextView) findViewById( R.id.fullNameTextView );
            mCompanyTextView = (TextView) findViewById( R.id.companyTextView );
            mPostTextView = (TextView) findViewById( R.id.postTextView );

            String qrString = exposition.getVisitorCode();
            StringBuilder builder = new StringBuilder();
            builder.append( qrString );
            // The length test protects charAt from reading past the end of a shorter code.
            if( qrString.length() == 12 )
            {
                int sum = 0;
                for( int i = 12; i >= 1; i-- )
                {
                    int modulus = i % 2;
                    if( modulus == 0 )
                    {
                        // multiplyBy3
                        sum += Character.getNumericValue( qrString.charAt( i - 1 ) ) * 3;
                    }
                    else
                    {
                        // plusTheSame
                        sum += Character.getNumericValue( qrString.charAt( i - 1 ) );
                    }
                }
                int numberAfterComma = sum % 10;
                int checkDigit = (numberAfterComma != 0) ? 10 - numberAfterComma : numberAfterComma;
                builder.append( checkDigit );
            }
            builder.append( "-" ).append( exposition.getId() );

            CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance( this ).getDesiredLanguage()
            );
            CodeUserProfile codeUserProfile = codeUserProfileProvider.select( builder.toString(), Long.valueOf( exposition.getId() ).intValue() );
            int visitorStatusId = codeUserProfile.getVisitorStatusId();
            DirectoryProvider directoryProvider = new DirectoryProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance( this ).getDesiredLanguage() );
            Directory visitorStatusDirectory = directoryProvider.select( visitorStatusId );
            String vCard = codeUserProfile.getQrCodeEvtania();
            String qrCodeContents = vCard;
            BarcodeFormat qrBarcodeFormat = BarcodeFormat.QR_CODE;
            // The QR bitmap is requested at 800 px per side, whatever the screen size.
            int qrCodeSize = 800;
            QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(qrCodeContents, null,
                    "TEXT_TYPE", qrBarcodeFormat.toString(), qrCodeSize);
            Bitmap qrCodeBitmap = qrCodeEncoder.encodeAsBitmap();
            mTouchImageView.setImageBitmap( qrCodeBitmap );
            mVisitorStatusTextView.setVisibility( View.GONE );
            String fullName = mUserProfile.getFullName();

            if( !TextUtils.isEmpty( fullName ) )
            {
                mFullNameTextView.setText( fullName );
                mFullNameTextView.setVisibility( View.VISIBLE );
            }
            else
            {
                mFullNameTextView.setVisibility( View.GONE );
            }
            mCompanyTextView.setVisibility( View.GONE );
            mPostTextView.setVisibility( View.GONE );
            mTicketButton.setVisibility( View.GONE );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a MECARD string, "MECARD:N:<name>" followed by ";TAG:value" fields and closed with
     * ";;", encodes it as an 800 px QR code and shows it with only the full name visible. It reads
     * mCodeUserProfile, so it must run after onCreate has set that field. Values are appended as
     * they are; for example, name "Ann Lee" with mobile "123" starts "MECARD:N:Ann Lee;TEL:123".
     * Any exception ends the method and is logged, leaving the views as they were.
     */
    private void showQrMeCard( Exposition exposition )
    {
        try
        {
            String fio = mUserProfile.getFullName();
            String meCard = "MECARD:N:" + fio;
            // The mobile and the landline each add their own TEL field when present, so a card can
            // hold two.
            if( !TextUtils.isEmpty( mUserProfile.getMobilePhone() ) )
            {
                meCard = meCard + ";TEL:" + mUserProfile.getMobilePhone();
            }
            if( !TextUtils.isEmpty( mUserProfile.getPhone() ) )
            {
                meCard = meCard + ";TEL:" + mUserProfile.getPhone();
            }
            if( !TextUtils.isEmpty( mCodeUserProfile.getCode() ) )
            {
                meCard = meCard + ";CODE:" + mCodeUserProfile.getCode();
            }
            if(AppContract.isVipTex())
            {
                String company = "";
                String post = "";
                if( null != mCodeUserProfile)
                {
                    // calcValues() is called before the company and post are read from the
                    // profile.
                    mCodeUserProfile.calcValues();
                }
                CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(
                        mDatabaseManager.getDb(),
                        AuxManager.getInstance( this ).getDesiredLanguage()
                );
                company = mCodeUserProfile.getCompany();
                post = mCodeUserProfile.getPost();

                if( !TextUtils.isEmpty( company ) )
                {
                    meCard = meCard + ";COMPANY:" + company;
                }
                if( !TextUtils.isEmpty( post ) )
                {
                    meCard = meCard + ";POST:" + post;
                }
                String email2 = mCodeUserProfile.getEmail2();
                if( !TextUtils.isEmpty( email2 ) )
                {
                    meCard = meCard + ";EMAIL:" + email2;
                }
                // EMAIL2 is always appended, even when the account e-mail is empty.
                meCard = meCard + ";EMAIL2:" + mUserProfile.getEmail();
            }
            else
            {
                meCard = meCard + ";COMPANY:" + mUserProfile.getCompany();
                meCard = meCard + ";POST:" + mUserProfile.getCompany();
                meCard = meCard + ";EMAIL:" + mUserProfile.getEmail();
            }
            String url = mCodeUserProfile.getWebSite();
            if( !TextUtils.isEmpty( url ) )
            {
                meCard = meCard + ";URL:" + url;
            }
            if (mUserProfile.getCountryId() > 0) {
                DirectoryProvider directoryProvider = new DirectoryProvider(
                        mDatabaseManager.getDb(),
                        AuxManager.getInstance( this ).getDesiredLanguage()
                );
                directoryProvider.select(mUserProfile.getCountryId());
            }
            // The trailing ";;" closes the MECARD record.
            meCard = meCard + ";;";
            String qrCodeContents = meCard;
            BarcodeFormat qrBarcodeFormat = BarcodeFormat.QR_CODE;
            int qrCodeSize = 800;
            QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(qrCodeContents, null,
                    "TEXT_TYPE", qrBarcodeFormat.toString(), qrCodeSize);
            Bitmap qrCodeBitmap = qrCodeEncoder.encodeAsBitmap();
            mTouchImageView.setImageBitmap( qrCodeBitmap );
            /** VisitorStatus, FullName, Company, Post */
            mVisitorStatusTextView = (TextView) findViewById( R.id.visitorStatusTextView );
            mFullNameTextView = (TextView) findViewById( R.id.fullNameTextView );
            mCompanyTextView = (TextView) findViewById( R.id.companyTextView );
            mPostTextView = (TextView) findViewById( R.id.postTextView );
            // init visitorStatus
            String visitorCode = exposition.getVisitorCode();
            // The same lookup key is built as in onCreate, so this needs a visitor code of at
            // least twelve characters too.
            int sum = 0;
            for( int i = 12; i >= 1; i-- )
            {
                int modulus = i % 2;
                if( modulus == 0 )
                {
                    // multiplyBy3
                    sum += Character.getNumericValue( visitorCode.charAt( i - 1 ) ) * 3;
                }
                else
                {
                    // plusTheSame
                    sum += Character.getNumericValue( visitorCode.charAt( i - 1 ) );
                }
            }
            int numberAfterComma = sum % 10;
            int checkDigit = (numberAfterComma != 0) ? 10 - numberAfterComma : numberAfterComma;
            CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance( this ).getDesiredLanguage()
            );
            long expositionId = exposition.getId();
            String companyUserCode = visitorCode + checkDigit + "-" + expositionId;
            CodeUserProfile codeUserProfile =  codeUserProfileProvider.select( companyUserCode, Long.valueOf( exposition.getId() ).intValue() );
            int visitorStatusId = codeUserProfile.getVisitorStatusId();
            DirectoryProvider directoryProvider = new DirectoryProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance( this ).getDesiredLanguage() );
            Directory visitorStatusDirectory = directoryProvider.select( visitorStatusId );
            // The status label is hidden whether or not the directory lookup found an entry.
            mVisitorStatusTextView.setVisibility( View.GONE );
            String fullName = mUserProfile.getFullName();

            if( !TextUtils.isEmpty( fullName ) )
            {
                mFullNameTextView.setText( fullName );
                mFullNameTextView.setVisibility( View.VISIBLE );
            }
            else
            {
                mFullNameTextView.setVisibility( View.GONE );
            }
            mCompanyTextView.setVisibility( View.GONE );
            mPostTextView.setVisibility( View.GONE );
            mTicketButton.setVisibility( View.GONE );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Window brightness -1 means "follow the system setting", so that value is saved and
        // restored rather than a fixed level.
        defaultBrightness = attributes.screenBrightness;
        // Full brightness makes the code on screen easier for a scanner to read.
        attributes.screenBrightness = 1.0f;
        getWindow().setAttributes( attributes );
    }

    private void openInBrowser( String url )
    {
        try
        {
            // A null or malformed URL makes parse or startActivity throw; the exception is logged
            // and nothing opens.
            Uri uri = Uri.parse( url );
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity( browserIntent );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Puts back the value saved in onResume, so other screens get their normal brightness
        // again.
        attributes.screenBrightness = defaultBrightness;
        getWindow().setAttributes( attributes );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        if( item.getItemId() == android.R.id.home )
        {
            finish();
        }
        // Returns true for every item, so no menu item reaches the superclass's handling.
        return true;
    }

}
