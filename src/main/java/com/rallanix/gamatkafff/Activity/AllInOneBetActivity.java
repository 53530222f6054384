/*
 * Reads space-separated numbers and an amount from two fields. When the add button is tapped, it
 * labels each number by its digit count and shows the list, followed by the amount, in one long
 * toast. onCreate binds the views and wires the button to processBet, which calls detectGameType
 * once per token.
 */
package com.rallanix.gamatkafff.Activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rallanix.gamatkafff.R;

public class AllInOneBetActivity extends AppCompatActivity {

    EditText etNumbers, etAmount;
    Button btnAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_in_one_bet);


        etNumbers = findViewById(R.id.et_numbers);
        etAmount  = findViewById(R.id.et_amount);
        btnAdd    = findViewById(R.id.btn_add);

        btnAdd.setOnClickListener(v -> processBet());
    }

    private void processBet() {

        String numbers = etNumbers.getText().toString().trim();
        String amount  = etAmount.getText().toString().trim();

        // If either field is blank after trimming, the method returns silently with no toast.
        if(numbers.isEmpty() || amount.isEmpty()) {
            return;
        }

        // The input was trimmed first and the split is on runs of whitespace, so "12   345" gives
        // exactly two tokens and no empty ones.
        String[] nums = numbers.split("\\s+");

        StringBuilder result = new StringBuilder();
        for(String num : nums) {
            String type = detectGameType(num);
            result.append(num).append(" - ").append(type).append("\n");
        }
        Toast.makeText(this, result + "Amount: " + amount, Toast.LENGTH_LONG).show();
    }


    /**
     * The label depends only on length, not on content: "7" gives SINGLE, "45" JODI, "123" PANA
     * and "1234" DP, while five or more characters give UNKNOWN. Letters are not rejected.
     */
    private String detectGameType(String num) {

        int len = num.length();

        if(len == 1) return "SINGLE";
        if(len == 2) return "JODI";
        if(len == 3) return "PANA";
        if(len == 4) return "DP";

        return "UNKNOWN";
    }


}
