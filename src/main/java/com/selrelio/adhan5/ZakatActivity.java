/*
 * A zakat calculator screen. The user types an amount, and the button shows 2.5% of it or an error
 * line. The views are built in code in one vertical layout, under a fixed note that explains the
 * rule.
 */
package com.selrelio.adhan5;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class ZakatActivity extends Activity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        Cards.init(this);
        getWindow().setStatusBarColor(0xFF062A1D);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFF062A1D);

        TextView title = makeInfoLabel("حاسبة الزكاة", 24, 0xFFF6D98A);
        EditText inp = new EditText(this);
        inp.setHint("المبلغ الذي حال عليه الحول");
        inp.setHintTextColor(0x88FFFFFF);
        inp.setTextColor(0xFFFFFFFF);
        inp.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); // رقم عشري

        Button btn = new Button(this);
        btn.setText("احسب الزكاة");
        btn.setTextColor(0xFFFFFFFF);
        btn.setTypeface(Cards.bold(this));
        btn.setBackgroundColor(0xFF0E5B3F);

        TextView result = makeInfoLabel("", 20, 0xFFFFFFFF);
        btn.setOnClickListener(v -> {
            try {
                // Empty or unparsable text throws NumberFormatException, which is caught below to
                // show the error text.
                double amount = Double.parseDouble(inp.getText().toString().trim());
                // Takes 2.5% of any amount entered, and the nisab in the note is not checked here.
                // For example, 10000 gives 250.
                double zakat = amount * 0.025;
                // Locale.US with %,.2f gives comma grouping and two decimals, so 200000 shows
                // 5,000.00.
                result.setText(String.format(Locale.US, "الزكاة: %,.2f", zakat));
            } catch (Exception ex) {
                result.setText("أدخل مبلغاً صحيحاً");
            }
        });

        TextView note = makeInfoLabel(
                "الزكاة ربع العشر (2.5٪) من المال المدخر إذا بلغ النصاب "
                + "(ما يعادل 85 غراماً من الذهب) وحال عليه الحول. "
                + "تحقق من النصاب بسعر الذهب يوم الإخراج.",
                14, 0xB3CFE8DB);

        root.addView(title); root.addView(inp); root.addView(btn);
        root.addView(result); root.addView(note);
        setContentView(root);
    }

    TextView makeInfoLabel(String t, float sp, int color) {
        TextView tv = new TextView(this); tv.setText(t); tv.setTextSize(sp);
        tv.setTextColor(color); tv.setTypeface(Cards.bold(this));
        tv.setGravity(Gravity.CENTER); tv.setPadding(0, 14, 0, 14);
        return tv;
    }
}
