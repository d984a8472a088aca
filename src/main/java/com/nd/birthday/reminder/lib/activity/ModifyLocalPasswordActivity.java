/*
 * Changes the local password in three four-digit stages: old password, new password, then
 * confirmation. These go into mOldPasswordInput, mInputFirstTime and mInputSecondTime, which the
 * base keypad logic fills in that order.
 */
package com.nd.birthday.reminder.lib.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.nd.birthday.reminder.lib.data.DataController;

import java.util.ArrayList;
import java.util.List;

// 修改本地密码
public class ModifyLocalPasswordActivity extends AlterLocalPasswordActivity {

    //用户输入的旧密码
    private int[] mOldPasswordInput = new int[PASSWORD_SIZE];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle.setText("修改本地密码");
        mInputTip.setText("请输入旧密码");
        initInput(mOldPasswordInput);
    }

    /**
     * Checks the latest stage first; because arrays fill in order, a finished confirmation implies
     * both earlier stages are finished.
     */
    @Override
    protected void clickNumberHelper() {
        // 判断再次输入密码是否完成，完成之后，与第一次的密码进行比较，如果比较相同，则保存该密码
        if (isSecondTimeInputFinish()) {
            callWhenSecondTimeInputFinish("本地密码修改成功，请牢记新密码", "新密码确认失败，请重新输入");
        } else if (isFirstTimeInputFinish()) {
            mInputTip.setText("请确认新密码");
            clearAllInputImageView();
        } else {
            // 判断旧密码输入是否正确
            String oldPassword = DataController.getInstance().getLocalPassword(this);
            String inputOldPassword = getInputPassword(mOldPasswordInput);
            // On a match the old array stays full, so further digits go to the new-password array.
            // On a mismatch it is reset, so typing starts over on the old password.
            if (oldPassword.equals(inputOldPassword)) {
                mInputTip.setText("请输入新密码");
                clearAllInputImageView();
            } else {
                initInput(mOldPasswordInput);
                clearAllInputImageView();
                Toast.makeText(this, "旧密码验证错误，请重新输入", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected List<int[]> getInputArrays() {
        // The order here is the order in which getInputArray fills the arrays.
        List<int[]> inputArrays = new ArrayList<int[]>();
        inputArrays.add(mOldPasswordInput);
        inputArrays.add(mInputFirstTime);
        inputArrays.add(mInputSecondTime);
        return inputArrays;
    }

    protected boolean isFirstTimeInputFinish() {
        return isInputFinish(mInputFirstTime);
    }
}
