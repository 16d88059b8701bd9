package com.rentevio.whiteboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.rentevio.ik.msg.MsgEditText;

/**
 * 文本编辑
 */
public class TextEditorActivity extends BaseActivity {

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_editor);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editText = (EditText) findViewById(R.id.editText);

        String content = getIntent().getStringExtra("content");
        if (content != null) {
            editText.setText(content);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_text_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String content = intent.getStringExtra("content");
        if (content != null) {
            editText.setText(content);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_complete) {
            String text = editText.getText().toString();
            MsgEditText msg = new MsgEditText();
            msg.content = text;
            sendMessage(msg);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
