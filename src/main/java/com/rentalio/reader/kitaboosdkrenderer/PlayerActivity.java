package com.rentalio.reader.kitaboosdkrenderer;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rentalio.commons.KitabooSDKModel;

/**
 * The reader: opens the book that RNEbooksReaderModule.openBook names, with the reader for its
 * type, and hosts the reader's panels, dialogs and link players.
 */
public class PlayerActivity extends AppCompatActivity {

    private String mediaPath;
    private long bookId;
    private String isbn;
    private long userId;
    private String token;
    private String gpeAuthToken;
    private String version;
    private String roleName;
    private String classId;
    private String lastPageSync;
    private String bookDict;
    private String clientUserToken;
    private String localHost;
    private String bookType;
    private String encryptionQueryParam;
    private String bookName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        readExtras(getIntent());
    }

    private void readExtras(Intent intent) {
        mediaPath = intent.getStringExtra("media_path");
        bookId = intent.getLongExtra("book_id", 0);
        isbn = intent.getStringExtra("ISBN");
        userId = intent.getLongExtra("UserID", 0);
        token = intent.getStringExtra("token");
        gpeAuthToken = intent.getStringExtra("gpeAuthToken");
        version = intent.getStringExtra("version");
        roleName = intent.getStringExtra("Rolename");
        classId = intent.getStringExtra("classID");
        lastPageSync = intent.getStringExtra("lastPageSync");
        bookDict = intent.getStringExtra("bookDict");
        clientUserToken = intent.getStringExtra("clientUserToken");
        localHost = intent.getStringExtra("local_host");
        bookType = intent.getStringExtra("booktype");
        encryptionQueryParam = intent.getStringExtra("encryptionQueryParam");
        bookName = intent.getStringExtra("book_name");

        KitabooSDKModel model = KitabooSDKModel.getInstance();
        model.setUserID(userId);
        model.setBookID(bookId);
        model.setUserToken(token);
        model.setAuthUserToken(gpeAuthToken);
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getBookName() {
        return bookName;
    }
}
