/*
 * Base for four-digit password screens: it wires a number pad, back, cancel and delete buttons,
 * and four indicator images. Subclasses supply an ordered list of int arrays through
 * getInputArrays, such as old, new and confirm entries. They also implement clickNumberHelper,
 * which runs when the fourth digit of the active array is entered. Each array holds digits 0 to 9,
 * with INVALID marking an empty slot. getInputArray picks the array being typed into, so digits
 * fill the arrays in list order. The four indicators are shared by all arrays, so subclasses clear
 * them when one stage ends.
 */
package com.nd.birthday.reminder.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.birthday.reminder.lib.R;

import java.util.List;

public abstract class LocalPasswordActivity extends BaseActivity implements View.OnClickListener {
    // 密码长度
    protected static final int PASSWORD_SIZE = 4;
    // 密码输入控件
    protected ImageView mInputOne;
    protected ImageView mInputTwo;
    protected ImageView mInputThree;
    protected ImageView mInputFour;
    /**
     * Marks an empty slot; it can never equal a digit 0 to 9.
     */
    protected static final int INVALID = -1;
    // 页面当前的标题
    protected TextView mTitle;
    // 修改密码的提示
    protected TextView mInputTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.local_password);
        mTitle = (TextView) findViewById(R.id.tvTopTitleName);
        mInputTip = (TextView) findViewById(R.id.input_tip);

        View backButton = findViewById(R.id.btnTopBack);
        backButton.setOnClickListener(this);
        View delButton = findViewById(R.id.btnTopRight);
        delButton.setVisibility(View.INVISIBLE);

        mInputOne = (ImageView) findViewById(R.id.input_one);
        mInputTwo = (ImageView) findViewById(R.id.input_two);
        mInputThree = (ImageView) findViewById(R.id.input_three);
        mInputFour = (ImageView) findViewById(R.id.input_four);

        View zero = findViewById(R.id.number_zero);
        zero.setOnClickListener(this);
        View one = findViewById(R.id.number_one);
        one.setOnClickListener(this);
        View two = findViewById(R.id.number_two);
        two.setOnClickListener(this);
        View three = findViewById(R.id.number_three);
        three.setOnClickListener(this);
        View four = findViewById(R.id.number_four);
        four.setOnClickListener(this);
        View five = findViewById(R.id.number_five);
        five.setOnClickListener(this);
        View six = findViewById(R.id.number_six);
        six.setOnClickListener(this);
        View seven = findViewById(R.id.number_seven);
        seven.setOnClickListener(this);
        View eight = findViewById(R.id.number_eight);
        eight.setOnClickListener(this);
        View nine = findViewById(R.id.number_nine);
        nine.setOnClickListener(this);
        View cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        View deleteInput = findViewById(R.id.delete_input);
        deleteInput.setOnClickListener(this);
    }

    /**
     * Writes the digit into the first empty slot of the active array and lights that indicator;
     * when slot 3 is filled the subclass is called. If the active array is already full, the tap
     * does nothing.
     */
    private void onClickNumber(int mNumber) {
        // 点击数字键盘
        int position = getNextInputPosition();
        if (position != INVALID) {
            int[] inputArray = getInputArray();
            inputArray[position] = mNumber;
            ImageView iv = getInputImageView(position);
            if (null != iv) {
                iv.setImageResource(R.drawable.pwd_input);
            }
            if (position == PASSWORD_SIZE - 1) {
                clickNumberHelper();
            }
        }
    }

    /**
     * Empties only the last filled slot of the active array. Once an array is full, typing has
     * moved on and it can no longer be edited; deleting in an empty active array does nothing.
     */
    private void onClickDeleteInput() {
        int position = getCurrentPosition();
        if (position != INVALID) {
            int[] inputArray = getInputArray();
            inputArray[position] = INVALID;
            ImageView iv = getInputImageView(position);
            if (null != iv) {
                iv.setImageResource(R.drawable.pwd_normal);
            }
        }
    }

    /**
     * Maps slots 0 to 3 to the indicators; any other position returns null, which callers check.
     */
    protected ImageView getInputImageView(int position) {
        ImageView iv = null;
        if (position == 0) {
            iv = mInputOne;
        } else if (position == 1) {
            iv = mInputTwo;
        } else if (position == 2) {
            iv = mInputThree;
        } else if (position == 3) {
            iv = mInputFour;
        }
        return iv;
    }

    protected void clearAllInputImageView() {
        mInputOne.setImageResource(R.drawable.pwd_normal);
        mInputTwo.setImageResource(R.drawable.pwd_normal);
        mInputThree.setImageResource(R.drawable.pwd_normal);
        mInputFour.setImageResource(R.drawable.pwd_normal);
    }

    // 点击顶部的返回按钮
    private void onClickBack() {
        finish();
    }

    // 点击底部的按钮取消
    private void onClickCancel() {
        finish();
    }

    // 初始化输入
    protected void initInput(int[] inputArray) {
        for (int i = 0; i < PASSWORD_SIZE; i++) {
            inputArray[i] = INVALID;
        }
    }

    /**
     * Joins the digits up to the first empty slot, so {1,2,-1,-1} gives "12" and {0,7,3,9} gives
     * "0739".
     */
    protected String getInputPassword(int[] inputArray) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < PASSWORD_SIZE; i++) {
            int curInput = inputArray[i];
            if (curInput == INVALID) {
                break;
            }
            sb.append(curInput);
        }
        return sb.toString();
    }
    
    // 返回当前用户正在输入密码的数组
    protected int[] getInputArray() {
        List<int[]> inputArrays = getInputArrays();
        int size = inputArrays.size();
        for (int i = 0; i < size - 1; i++) {
            int[] inputArray = inputArrays.get(i);
            for (int j = 0; j < PASSWORD_SIZE; j++) {
                if (inputArray[j] == INVALID) {
                    return inputArray;
                }
            }
        }
        return inputArrays.get(size - 1);
    }
    
    // do something when input is valid
    protected abstract void clickNumberHelper();

    // return input array list
    protected abstract List<int[]> getInputArrays();

    // 返回本次应当输入的位置，如果返回值为INVALID，说明该组数已经输入完成
    protected int getNextInputPosition() {
        int[] inputArray = getInputArray();
        for (int i = 0; i < PASSWORD_SIZE; i++) {
            if (inputArray[i] == INVALID) {
                return i;
            }
        }
        return INVALID;
    }

    // 返回上一次已经输入的位置，如果返回值为INVALID，说明该组数为空
    protected int getCurrentPosition() {
        int[] inputArray = getInputArray();
        int position = INVALID;
        for (int i = 0; i < PASSWORD_SIZE; i++) {
            if (inputArray[i] != INVALID) {
                position = i;
            } else {
                break;
            }
        }
        return position;
    }

    protected boolean isInputFinish(int[] inputArray) {
        for (int i = 0; i < PASSWORD_SIZE; i++) {
            if (inputArray[i] == INVALID) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnTopBack) {
            onClickBack();
        } else if (id == R.id.number_zero) {
            onClickNumber(0);
        } else if (id == R.id.number_one) {
            onClickNumber(1);
        } else if (id == R.id.number_two) {
            onClickNumber(2);
        } else if (id == R.id.number_three) {
            onClickNumber(3);
        } else if (id == R.id.number_four) {
            onClickNumber(4);
        } else if (id == R.id.number_five) {
            onClickNumber(5);
        } else if (id == R.id.number_six) {
            onClickNumber(6);
        } else if (id == R.id.number_seven) {
            onClickNumber(7);
        } else if (id == R.id.number_eight) {
            onClickNumber(8);
        } else if (id == R.id.number_nine) {
            onClickNumber(9);
        } else if (id == R.id.cancel) {
            onClickCancel();
        } else if (id == R.id.delete_input) {
            onClickDeleteInput();
        }
    }
}
