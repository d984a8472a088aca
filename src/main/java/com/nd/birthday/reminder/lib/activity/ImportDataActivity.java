/*
 * Opens the batch-import screen: the top bar's back button closes the activity, its right button
 * is hidden, and the list is filled by an ImportDataAdpter built with this activity.
 */
package com.nd.birthday.reminder.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.adapter.ImportDataAdpter;

public class ImportDataActivity extends BaseActivity  {
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.import_data);
        
        Button btnBack = (Button) findViewById(R.id.btnTopBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImportDataActivity.this.finish();
			}
		});
        
        TextView tvTitle = (TextView) findViewById(R.id.tvTopTitleName);
        tvTitle.setText("批量导入");
        
        View btnDel = findViewById(R.id.btnTopRight);
        btnDel.setVisibility(View.INVISIBLE);
        
        ListView lv = (ListView) findViewById(R.id.lv);
		// The adapter receives this activity as its context, and the list shows whatever rows it
		// supplies.
		ImportDataAdpter adapter = new ImportDataAdpter(this);
		lv.setAdapter(adapter);
	}
}
