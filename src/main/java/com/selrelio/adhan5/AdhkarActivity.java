/*
 * Shows daily remembrance texts as a scrolling list with four tab buttons across the top. onCreate
 * builds the ScrollView and its vertical column once. paint then rebuilds every child of the
 * column from DATA for the tab index held in cat. Tapping a tab stores its index in cat and calls
 * paint again. Cards is initialised before the first paint because paint takes its typefaces from
 * Cards.
 */
package com.selrelio.adhan5;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** أذكار يومية: تبويبات + نصوص. */
public class AdhkarActivity extends Activity {
    /**
     * cat indexes both the first level of DATA and the tab labels, so it must stay between 0 and
     * 3.
     */
    ScrollView scroll; LinearLayout col; int cat = 0;
    protected void onCreate(Bundle b){ super.onCreate(b);
        Cards.init(this); getWindow().setStatusBarColor(0xFF062A1D);
        scroll=new ScrollView(this);
        col=new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL);
        // Converts 14dp to pixels; at density 2.0 this gives 28 px of padding on each side.
        int p=(int)(14*getResources().getDisplayMetrics().density); col.setPadding(p,p,p,p);
        scroll.addView(col); scroll.setBackgroundColor(0xFF062A1D); setContentView(scroll); paint();
    }
    /** كل تبويب: عنوان أول (لا يُعرض)، ثم [النص، العدد]. */
    static final String[][][] DATA = {
      {{"أذكار الصباح"},
       {"آية الكرسي: الله لا إله إلا هو الحي القيوم، لا تأخذه سنة ولا نوم، له ما في السماوات وما في الأرض، من ذا الذي يشفع عنده إلا بإذنه، يعلم ما بين أيديهم وما خلفهم، ولا يحيطون بشيء من علمه إلا بما شاء، وسع كرسيه السماوات والأرض، ولا يئوده حفظهما، وهو العلي العظيم.","مرة واحدة"},
       {"الإخلاص والمعوذتان: قل هو الله أحد، وقل أعوذ برب الفلق، وقل أعوذ برب الناس.","ثلاث مرات"},
       {"أصبحنا وأصبح الملك لله، والحمد لله، لا إله إلا الله وحده لا شريك له، له الملك وله الحمد وهو على كل شيء قدير.","مرة واحدة"},
       {"اللهم بك أصبحنا وبك أمسينا وبك نحيا وبك نموت وإليك النشور.","مرة واحدة"},
       {"سيد الاستغفار: اللهم أنت ربي لا إله إلا أنت، خلقتني وأنا عبدك، وأنا على عهدك ووعدك ما استطعت، أعوذ بك من شر ما صنعت، أبوء لك بنعمتك علي، وأبوء بذنبي، فاغفر لي فإنه لا يغفر الذنوب إلا أنت.","مرة واحدة"},
       {"بسم الله الذي لا يضر مع اسمه شيء في الأرض ولا في السماء وهو السميع العليم.","ثلاث مرات"},
       {"رضيت بالله رباً، وبالإسلام ديناً، وبمحمد صلى الله عليه وسلم نبياً.","ثلاث مرات"},
       {"سبحان الله وبحمده.","مائة مرة"} },
      {{"أذكار المساء"},
       {"آية الكرسي: الله لا إله إلا هو الحي القيوم، لا تأخذه سنة ولا نوم، له ما في السماوات وما في الأرض، من ذا الذي يشفع عنده إلا بإذنه، يعلم ما بين أيديهم وما خلفهم، ولا يحيطون بشيء من علمه إلا بما شاء، وسع كرسيه السماوات والأرض، ولا يئوده حفظهما، وهو العلي العظيم.","مرة واحدة"},
       {"الإخلاص والمعوذتان: قل هو الله أحد، وقل أعوذ برب الفلق، وقل أعوذ برب الناس.","ثلاث مرات"},
       {"أمسينا وأمسى الملك لله، والحمد لله، لا إله إلا الله وحده لا شريك له، له الملك وله الحمد وهو على كل شيء قدير.","مرة واحدة"},
       {"اللهم بك أمسينا وبك أصبحنا وبك نحيا وبك نموت وإليك المصير.","مرة واحدة"},
       {"أعوذ بكلمات الله التامات من شر ما خلق.","ثلاث مرات"},
       {"بسم الله الذي لا يضر مع اسمه شيء في الأرض ولا في السماء وهو السميع العليم.","ثلاث مرات"},
       {"سبحان الله وبحمده.","مائة مرة"} },
      {{"أذكار بعد الصلاة"},
       {"أستغفر الله.","ثلاث مرات"},
       {"اللهم أنت السلام ومنك السلام، تباركت يا ذا الجلال والإكرام.","مرة واحدة"},
       {"سبحان الله، والحمد لله، والله أكبر.","٣٣ مرة كل منها"},
       {"تمام المائة: لا إله إلا الله وحده لا شريك له، له الملك وله الحمد وهو على كل شيء قدير.","مرة واحدة"},
       {"آية الكرسي.","مرة واحدة"},
       {"اللهم لا مانع لما أعطيت، ولا معطي لما منعت، ولا ينفع ذا الجد منك الجد.","مرة واحدة"} },
      {{"أدعية مختارة"},
       {"رب اشرح لي صدري، ويسر لي أمري، واحلل عقدة من لساني، يفقهوا قولي.","" },
       {"اللهم إني أسألك العفو والعافية في الدنيا والآخرة.","" },
       {"ربنا آتنا في الدنيا حسنة وفي الآخرة حسنة وقنا عذاب النار.","" },
       {"اللهم أعني على ذكرك وشكرك وحسن عبادتك.","" },
       {"يا مقلب القلوب ثبت قلبي على دينك.","" } }
    };
    /**
     * Clearing the column first makes a tab switch replace the content instead of appending to it.
     * pd is 12dp in pixels and is halved for the item spacing; at density 3.0 that is 36 px and 18
     * px.
     */
    void paint(){ col.removeAllViews(); int pd=(int)(12*getResources().getDisplayMetrics().density);
        LinearLayout tabs=new LinearLayout(this); tabs.setOrientation(LinearLayout.HORIZONTAL);
        String[] nm={"الصباح","المساء","بعد الصلاة","أدعية"};
        // k copies i because the click lambda needs an effectively final value. The bound of 4
        // matches the lengths of both nm and DATA.
        for(int i=0;i<4;i++){ final int k=i; Button t=new Button(this); t.setText(nm[i]); t.setTextSize(13);
            t.setTextColor(0xFFFFFFFF); t.setTypeface(Cards.bold(this)); t.setBackgroundColor(i==cat?0xFFB8893A:0xFF0E5B3F);
            // Width 0, height -2 (WRAP_CONTENT) and weight 1 split the row equally among the four
            // tabs.
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,-2,1); lp.setMargins(3,0,3,pd); t.setLayoutParams(lp);
            // The tabs are rebuilt on each paint, so the highlight colour moves to the newly
            // selected tab.
            t.setOnClickListener(v->{cat=k;paint();}); tabs.addView(t); }
        col.addView(tabs);
        String[][] items=DATA[cat];
        // Starts at 1 because row 0 holds only the category title, which is not displayed.
        for(int i=1;i<items.length;i++){
            TextView tv=new TextView(this);
            // An empty count, as in every row of the supplications tab, adds nothing. Otherwise
            // the count goes on its own line in parentheses, for example "…\n(ثلاث مرات)".
            String cnt = items[i][1].isEmpty()? "" : ("\n("+items[i][1]+")");
            tv.setText(items[i][0]+cnt); tv.setTextSize(17f); tv.setTextColor(0xFFF1EAD4);
            tv.setTypeface(Cards.reg(this)); tv.setLineSpacing(6f,1.1f);
            // -1 is MATCH_PARENT, so each text block spans the full column width.
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,-2);
            lp.setMargins(0,pd/2,0,pd/2); tv.setLayoutParams(lp); tv.setPadding(pd,pd/2,pd,pd/2); tv.setBackgroundColor(0xFF0A3527);
            col.addView(tv);
        }
    }
}
