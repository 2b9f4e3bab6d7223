/*
 * Builds the settings screen entirely in code as one scrolling vertical column. It reads each
 * current value from Prefs and writes every change straight back to its SharedPreferences through
 * small row helpers. build creates a fresh ScrollView and column on each call and installs them
 * with setContentView, so rebuild and paintAll redraw every row from the stored values. The row
 * helpers take BoolCb/IntCb callbacks that do the range checks and the write. Most rows save at
 * once, but number fields save only when they lose focus. Test buttons post a sample notification,
 * open AdhanActivity or start AdhanService, and one shared MediaPlayer plays voice previews until
 * the screen pauses.
 */
package com.selrelio.adhan5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsActivity extends Activity {
    /**
     * col is the column of the current build and is replaced by a new one on every build call. pad
     * is 14 dp converted to pixels (for example 28 px at density 2.0) and sizes all paddings and
     * field widths.
     */
    Prefs prefs; LinearLayout col; int pad;

    @Override protected void onCreate(Bundle b){
        // Cards.init runs before build because lbl and btn take their typeface from Cards.bold,
        // and the preview card is drawn with Cards.make.
        super.onCreate(b); prefs=new Prefs(this); Cards.init(this); pad=(int)(getResources().getDisplayMetrics().density*14); build();
    }

    void build(){
        ScrollView sv=new ScrollView(this);
        col=new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL); col.setPadding(pad,pad,pad,pad);
        // The background colour is read from the theme only while building, so a theme change
        // takes effect on the next build.
        sv.addView(col); sv.setBackgroundColor(prefs.bg());
        getWindow().setStatusBarColor(prefs.bg());

        TextView head=lbl("الإعدادات",24,0xFFF6D98A); head.setGravity(Gravity.CENTER); col.addView(head);

        // المدينة
        rowButton("المدينة", prefs.city(), v->{
            // Each Pt.CITIES row is used as {name, latitude, longitude}. Only column 0 is shown in
            // the list, and the other two are parsed as doubles when a city is picked; a
            // non-numeric entry would throw there.
            String[] names=new String[Pt.CITIES.length];
            for(int i=0;i<Pt.CITIES.length;i++) names[i]=Pt.CITIES[i][0];
            new AlertDialog.Builder(this).setTitle("اختر المدينة").setItems(names,(d,i)->{
                String[] c=Pt.CITIES[i]; prefs.setLoc(c[0],Double.parseDouble(c[1]),Double.parseDouble(c[2]));
                // rebuild redraws the screen so the city row shows the newly saved city name.
                Toast.makeText(this,"تم اختيار "+c[0],Toast.LENGTH_SHORT).show(); rebuild();
            }).show();
        });

        // الموقع التلقائي: يوجّه المستخدم إلى الشاشة الرئيسية
        rowButton("الموقع التلقائي (GPS)", "تحديد موقعي", v->{
            Toast.makeText(this,"ارجع للشاشة الرئيسية واضغط على اسم المدينة ثم «تحديد موقعي تلقائياً»",Toast.LENGTH_LONG).show();
        });

        // طريقة الحساب
        String[] ms=new String[Pt.METHODS.length]; String[] mn=new String[Pt.METHODS.length];
        // ms holds the stored method codes and mn the display names at the same index. The spinner
        // shows mn and saves ms[i].
        for(int i=0;i<Pt.METHODS.length;i++){ms[i]=Pt.METHODS[i][0];mn[i]=Pt.METHODS[i][1];}
        // indexOf falls back to 0, so a stored method that is missing from Pt.METHODS displays as
        // the first entry until the user picks another.
        spinnerRow("طريقة الحساب", mn, indexOf(ms,prefs.method()), i->{prefs.sp.edit().putString("method",ms[i]).apply();});

        // العصر
        spinnerRow("العصر",new String[]{"الجمهور (ظل المثل)","الحنفي (ظل المثلين)"},
            "hanafi".equals(prefs.asr())?1:0,i->prefs.sp.edit().putString("asr",i==1?"hanafi":"shafi").apply());

        // الأذان الكامل/قصير/إشعار
        spinnerRow("نمط التنبيه",new String[]{"أذان كامل","تكبير قصير","إشعار فقط"},
            "short".equals(prefs.mode())?1:"notify".equals(prefs.mode())?2:0,
            i->prefs.sp.edit().putString("mode",i==1?"short":i==2?"notify":"full").apply());

        // Spinner positions map to stored strings: 1 is "midnight", 2 is "onyx", and anything else
        // is "emerald". An unknown stored theme therefore shows as position 0.
        spinnerRow("مظهر التطبيق",new String[]{"زمردي","ليلي أزرق","أسود ذهبي"},
            "midnight".equals(prefs.theme())?1:"onyx".equals(prefs.theme())?2:0,
            i->prefs.sp.edit().putString("theme",i==1?"midnight":i==2?"onyx":"emerald").apply());

        header("تنبيهات الصلوات");
        for(String key:Pt.PRAYERS){
            // Each prayer gets its own boolean key, for example "on_" followed by the prayer key.
            checkRow("تنبيه "+Pt.name(key), prefs.on(key), on->prefs.sp.edit().putBoolean("on_"+key,on).apply());
        }

        header("الإقامة");
        checkRow("عدّ الإقامة وتنبيهها بعد الأذان", prefs.iqOn(), on->prefs.sp.edit().putBoolean("iqOn",on).apply());
        note("المدد تقديرية (الفجر ٢٥، المغرب ١٠، والبقية ٢٠ دقيقة) وتختلف من مسجد لآخر، عدّلها حسب مسجدك.");
        for(String key:Pt.PRAYERS){
            numberRow("الإقامة بعد أذان "+Pt.name(key)+" (دقيقة)", prefs.iq(key), v->{
                // Only 1 to 60 minutes are saved. Entering 0 or 75 leaves the stored value
                // unchanged, although the field keeps showing the rejected text until the next
                // build.
                if(v>=1&&v<=60) prefs.sp.edit().putInt("iq_"+key,v).apply();});
        }

        header("صوت الأذان");
        note("اختر صوت الأذان العام وصوت أذان الفجر، واستمع لكل صوت قبل اختياره.");
        // Each pair is {stored voice key, label}. The key is what voiceRow writes to "voice" or
        // "fajrVoice" and passes to AdhanService.assetFor for previews.
        String[][] voices={{"madinah","المسجد النبوي"},{"fajr","أذان الفجر (المالديف)"},{"beautiful","الأذان الجميل"},{"turkish","الأذان العثماني"}};
        for(String[] v:voices) voiceRow(v[0],v[1]);

        header("التنبيهات");
        checkRow("إشعار دائم بالصلاة القادمة (مع العدّاد)", prefs.ongoing(), on->{
            prefs.sp.edit().putBoolean("ongoing",on).apply();
            // Switching off stops NextService directly, and any failure to stop it is ignored.
            if(on) NextService.kick(this); else { try{stopService(new Intent(this,NextService.class));}catch(Throwable t){} }
        });
        checkRow("تذكير سورة الكهف يوم الجمعة", prefs.kahf(), on->prefs.sp.edit().putBoolean("kahf",on).apply());
        // The slider runs from 0 to 100, but seekRow never saves less than 10. Dragging to 4, for
        // example, stores 10 while the bar still shows 4.
        seekRow("مستوى صوت الأذان", prefs.vol(), p->prefs.sp.edit().putInt("vol",p).apply());

        header("الوقت والتاريخ");
        note("التطبيق يستخدم ساعة الجهاز تلقائياً. لضبط دقائق صلاة معينة استخدم التعديل أدناه، ولضبط التاريخ الهجري بما يطابق التقويم الرسمي استخدم تعديل الهجري.");
        numberRow("تعديل التاريخ الهجري (يوم، + أو -)", prefs.hijriAdj(), v->{
            // Only adjustments from -3 to +3 days are kept; anything outside that range is
            // silently dropped.
            if(v>=-3&&v<=3) prefs.sp.edit().putInt("hijriAdj",v).apply();
        });

        header("تعديل الدقائق (يدوياً، + أو -)");
        // This loop runs over Pt.KEYS rather than Pt.PRAYERS, so every time key gets its own
        // "adj_" offset, limited to ±30 minutes.
        for(String key:Pt.KEYS) {
            numberRow(Pt.name(key), prefs.sp.getInt("adj_"+key,0), v->{
                if(v>=-30&&v<=30) prefs.sp.edit().putInt("adj_"+key,v).apply();});
        }

        header("التجربة والمعاينة");
        note("هذا هو شكل بطاقة الإشعار الحقيقي كما تُرسم (بلون كل صلاة):");
        ImageView preview=new ImageView(this); preview.setAdjustViewBounds(true);
        preview.setImageDrawable(new BitmapDrawable(getResources(),
            Cards.make(this,"maghrib","المغرب","5:43 م","بقي 0:25","تقبّل الله طاعتك",false,900,460)));
        LinearLayout.LayoutParams plp=new LinearLayout.LayoutParams(-1,-2); plp.setMargins(0,pad/2,0,pad); preview.setLayoutParams(plp);
        col.addView(preview);
        LinearLayout tr=new LinearLayout(this); tr.setOrientation(LinearLayout.HORIZONTAL);
        Button tn=btn("تجربة الإشعار"); Button tf=btn("تجربة شاشة الأذان"); Button ts=btn("تجربة صوت الأذان");
        // Width 0 with weight 1 makes the three test buttons share the row equally, and they all
        // share this one LayoutParams object.
        LinearLayout.LayoutParams tlp=new LinearLayout.LayoutParams(0,-2,1); tlp.setMargins(4,4,4,4);
        tn.setLayoutParams(tlp); tf.setLayoutParams(tlp); ts.setLayoutParams(tlp);
        tn.setOnClickListener(v->testNotif());
        tf.setOnClickListener(v->startActivity(new Intent(this,AdhanActivity.class).putExtra("title","تجربة")
            .putExtra("prayer","maghrib").putExtra("t",System.currentTimeMillis()).putExtra("iqama",10)));
        ts.setOnClickListener(v->{
            Intent a=new Intent(this,AdhanService.class).putExtra("title","تجربة الأذان").putExtra("body","هكذا يبدو التنبيه")
                .putExtra("sound","short").putExtra("prayer","maghrib").putExtra("t",System.currentTimeMillis()).putExtra("iqama",10);
            // The service is started in the foreground first, with plain startService as a
            // fallback. If both calls fail, the click does nothing.
            try{ startForegroundService(a);}catch(Throwable t){ try{startService(a);}catch(Throwable t2){} }
        });
        tr.addView(tn); tr.addView(tf); tr.addView(ts); col.addView(tr);
        note("اضغط «تجربة الإشعار» ثم اسحب شريط الإشعارات أو اقفل الشاشة لترى البطاقة الملونة.");

        header("إعدادات النظام");
        rowButton("لتأكيد عمل الأذان والشاشة مغلقة","إعدادات البطارية",v->{
            // The call is wrapped so that a device with no activity for this settings action does
            // not crash the screen.
            try{startActivity(new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));}catch(Exception e){}
        });
        rowButton("ظهور شاشة الأذان كاملة فوق القفل (أندرويد 14+)","السماح بالملء",v->{
            // The full-screen-intent settings page is opened by its action string. If that fails,
            // the code falls back to the app's notification settings, and a failure there is
            // ignored too.
            try{startActivity(new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT",Uri.parse("package:"+getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));}
            catch(Exception e){ try{startActivity(new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra("android.provider.extra.APP_PACKAGE",getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));}catch(Exception x){} }
        });

        header("حول");
        note("طريقة أم القرى: الفجر 18.5 درجة، والعشاء بعد المغرب بـ 90 دقيقة (120 في رمضان). الحساب فلكي ويعمل بدون إنترنت، وقد يختلف عن التقويم الرسمي بدقيقة أو دقيقتين، فاستخدم التعديل اليدوي عند الحاجة.");
        note("الأصوات:\n• المسجد النبوي: تسجيل voiceuser1 عبر Freesound / Wikimedia Commons، برخصة CC BY 3.0 (creativecommons.org/licenses/by/3.0).\n"
            +"• أذان الفجر (المالديف): تسجيل voiceuser2 عبر Freesound (freesound.org/people/voiceuser2/sounds/861625)، برخصة CC BY 4.0.\n"
            +"• الأذان الجميل: تسجيل voiceuser3 عبر Wikimedia Commons، برخصة CC0 1.0 (ملكية عامة).\n"
            +"• الأذان العثماني: تسجيل voiceuser4 عبر Wikimedia Commons، برخصة CC BY-SA 4.0 (creativecommons.org/licenses/by-sa/4.0).\n"
            +"الخط: Tajawal من Boutros International، برخصة OFL 1.1.");
        TextView v=lbl("الإصدار 1.0 • المؤذن الفاخر",15,0xFFCFE8DB); v.setGravity(Gravity.CENTER); v.setPadding(0,pad,0,pad*2);
        col.addView(v);

        setContentView(sv);
    }

    /**
     * removeAllViews clears the old column before build replaces it with a new one.
     */
    void rebuild(){ col.removeAllViews(); build(); }

    void testNotif(){
        NotificationManager nm=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The sample uses channel "a5next" with low importance, no sound, no vibration and no
        // badge. Creating a channel whose id already exists does not add a second one.
        NotificationChannel ch=new NotificationChannel("a5next","الصلاة القادمة",NotificationManager.IMPORTANCE_LOW);
        ch.setSound(null,null); ch.enableVibration(false); ch.setShowBadge(false);
        ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        nm.createNotificationChannel(ch);
        int[] cols=Cards.theme("maghrib");
        // The colour comes from index 1 of the maghrib palette returned by Cards.theme. The tap
        // intent carries FLAG_IMMUTABLE, as newer Android versions require a mutability flag on a
        // PendingIntent.
        Notification.Builder b=new Notification.Builder(this,"a5next").setSmallIcon(R.drawable.ic_stat)
            .setContentTitle("الصلاة القادمة: المغرب (تجربة)").setContentText("5:43 م • بقي 0:25")
            .setColor(cols[1]).setColorized(true).setVisibility(Notification.VISIBILITY_PUBLIC)
            .setContentIntent(PendingIntent.getActivity(this,0,new Intent(this,MainActivity.class),PendingIntent.FLAG_IMMUTABLE))
            .setAutoCancel(true);
        b.setStyle(new Notification.BigPictureStyle()
            .bigPicture(Cards.make(this,"maghrib","المغرب","5:43 م","بقي 0:25","تقبّل الله طاعتك",false,900,460)));
        // The fixed id 12 means tapping the test button again replaces the earlier sample instead
        // of stacking copies.
        nm.notify(12,b.build());
        Toast.makeText(this,"نُشر إشعار تجريبي، اسحب شريط الإشعارات لرؤيته",Toast.LENGTH_LONG).show();
    }

    /**
     * setTextSize without a unit is in sp. The colours are ARGB, so the 0xB3 alpha used by note
     * draws its text at about 70% opacity.
     */
    TextView lbl(String t,float sp,int c){TextView v=new TextView(this);v.setText(t);v.setTextSize(sp);v.setTextColor(c);
        v.setTypeface(Cards.bold(this));return v;}
    void header(String t){TextView v=lbl(t,18,0xFFF6D98A);v.setPadding(0,pad,0,pad/2);col.addView(v);}
    void note(String t){TextView v=lbl(t,13,0xB3CFE8DB);v.setPadding(0,pad/3,0,pad/3);col.addView(v);}
    Button btn(String t){Button b=new Button(this);b.setText(t);b.setTextSize(15);b.setTextColor(0xFFFFFFFF);
        b.setTypeface(Cards.bold(this));b.setBackgroundColor(0xFF0E5B3F);return b;}

    void rowButton(String label,String btnText,View.OnClickListener l){
        LinearLayout r=new LinearLayout(this);r.setOrientation(LinearLayout.HORIZONTAL);r.setGravity(Gravity.CENTER_VERTICAL);
        // A width of 0 with weight 1 lets the label take all the space the button does not need.
        TextView t=lbl(label,16,0xFFFFFFFF);t.setLayoutParams(new LinearLayout.LayoutParams(0,-2,1));
        Button b=btn(btnText);r.addView(t);r.addView(b);b.setOnClickListener(l);col.addView(r);
    }
    /**
     * The callbacks receive the new value. Each caller's lambda does its own validation and saves
     * the value, so the row helpers never touch preferences themselves.
     */
    interface BoolCb{void run(boolean v);} interface IntCb{void run(int p);}

    void checkRow(String label,boolean checked,BoolCb cb){
        LinearLayout r=new LinearLayout(this);r.setOrientation(LinearLayout.HORIZONTAL);r.setGravity(Gravity.CENTER_VERTICAL);
        TextView t=lbl(label,16,0xFFFFFFFF);t.setLayoutParams(new LinearLayout.LayoutParams(0,-2,1));
        // The box is checked before the listener is attached, so showing the stored state does not
        // write it back.
        CheckBox c=new CheckBox(this);c.setChecked(checked);c.setOnCheckedChangeListener((b,ch)->cb.run(ch));
        r.addView(t);r.addView(c);col.addView(r);}

    void numberRow(String label,int cur, IntCb cb){
        LinearLayout r=new LinearLayout(this);r.setOrientation(LinearLayout.HORIZONTAL);r.setGravity(Gravity.CENTER_VERTICAL);
        TextView t=lbl(label,16,0xFFFFFFFF);t.setLayoutParams(new LinearLayout.LayoutParams(0,-2,1));
        EditText e=new EditText(this);e.setInputType(android.text.InputType.TYPE_CLASS_NUMBER|android.text.InputType.TYPE_NUMBER_FLAG_SIGNED);
        e.setText(String.valueOf(cur));e.setTextColor(0xFFFFFFFF);e.setLayoutParams(new LinearLayout.LayoutParams(pad*8,-2));
        // The value is committed only when focus leaves the field. Empty text, a lone "-" or
        // anything else Integer.parseInt rejects is ignored, so nothing is saved.
        e.setOnFocusChangeListener((v,hasFocus)->{ if(!hasFocus){ try{cb.run(Integer.parseInt(e.getText().toString().trim()));}catch(Exception ignored){} } });
        r.addView(t);r.addView(e);col.addView(r);}

    void seekRow(String label,int cur,IntCb cb){
        LinearLayout r=new LinearLayout(this);r.setOrientation(LinearLayout.HORIZONTAL);r.setGravity(Gravity.CENTER_VERTICAL);
        TextView t=lbl(label,16,0xFFFFFFFF);t.setLayoutParams(new LinearLayout.LayoutParams(0,-2,1));
        SeekBar sb=new SeekBar(this);sb.setMax(100);sb.setProgress(cur);sb.setLayoutParams(new LinearLayout.LayoutParams(pad*12,-2));
        // Only changes made by the user (u true) reach the callback, so setProgress above writes
        // nothing. Values are clamped to at least 10.
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){public void onProgressChanged(SeekBar s,int p,boolean u){if(u)cb.run(Math.max(10,p));}public void onStartTrackingTouch(SeekBar s){}public void onStopTrackingTouch(SeekBar s){}});
        r.addView(t);r.addView(sb);col.addView(r);}

    void spinnerRow(String label,String[] items,int cur,IntCb cb){
        LinearLayout r=new LinearLayout(this);r.setOrientation(LinearLayout.HORIZONTAL);r.setGravity(Gravity.CENTER_VERTICAL);
        TextView t=lbl(label,16,0xFFFFFFFF);t.setLayoutParams(new LinearLayout.LayoutParams(0,-2,1));
        Spinner sp=new Spinner(this);sp.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,items));
        sp.setSelection(cur);
        // A Spinner reports its initial selection through onItemSelected once it is laid out. The
        // first flag swallows that call so the stored value is not written again on every build.
        final boolean[] first={true};
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){public void onItemSelected(AdapterView<?> p,View v,int i,long id){if(first[0]){first[0]=false;return;}cb.run(i);}public void onNothingSelected(AdapterView<?> p){}});
        r.addView(t);r.addView(sp);col.addView(r);}

    /**
     * The first exact match wins. A null or unmatched v returns 0, which callers show as the
     * default first item.
     */
    static int indexOf(String[] a,String v){for(int i=0;i<a.length;i++)if(a[i].equals(v))return i;return 0;}

    // صف صوت أذان موحّد: يعرض الاسم + زر «استمع» + أزرار «عام/فجر» بإشارة ✓ على المختار.
    MediaPlayer voicePlayer;
    void voiceRow(String key,String label){
        LinearLayout r=new LinearLayout(this);r.setOrientation(LinearLayout.HORIZONTAL);r.setGravity(Gravity.CENTER_VERTICAL);
        // Rows get 6 dp of vertical padding, computed separately from pad.
        int pad6=(int)(6*getResources().getDisplayMetrics().density);r.setPadding(0,pad6,0,pad6);
        TextView t=lbl(label,17,0xFFFFFFFF);t.setGravity(Gravity.START);
        t.setLayoutParams(new LinearLayout.LayoutParams(0,-2,1));
        Button listen=btn("استمع");listen.setTextSize(13);
        Button asGen=btn("عام");Button asFajr=btn("فجر");asGen.setTextSize(12);asFajr.setTextSize(12);
        LinearLayout.LayoutParams blp=new LinearLayout.LayoutParams(-2,-2);blp.setMargins(4,0,4,0);
        listen.setLayoutParams(blp);asGen.setLayoutParams(blp);asFajr.setLayoutParams(blp);
        Runnable paint=()->{
            // The ✓ marks show whether this voice is the saved general voice, the saved Fajr
            // voice, or both.
            boolean gen=prefs.voice().equals(key), fjr=prefs.fajrVoice().equals(key);
            asGen.setText(gen?"عام ✓":"عام");asFajr.setText(fjr?"فجر ✓":"فجر");};
        paint.run();
        listen.setOnClickListener(v->{MainActivity.tap(v);preview(key);});
        // After saving, the whole screen is rebuilt so the ✓ on every other voice row is cleared
        // too, not just this one.
        asGen.setOnClickListener(v->{MainActivity.tap(v);prefs.sp.edit().putString("voice",key).apply();paintAll();});
        asFajr.setOnClickListener(v->{MainActivity.tap(v);prefs.sp.edit().putString("fajrVoice",key).apply();paintAll();});
        r.setTag("voice_"+key);
        r.addView(t);r.addView(listen);r.addView(asGen);r.addView(asFajr);col.addView(r);
    }
    void paintAll(){
        build(); // بناء كامل للشاشة بعد تغيير الاختيار
    }
    void preview(String key){
        try{
            // Releasing the previous player first means only one preview plays at a time, because
            // starting another voice cuts off the current one.
            if(voicePlayer!=null){voicePlayer.release();voicePlayer=null;}
            voicePlayer=new MediaPlayer();
            // AssetManager.openFd works only for assets stored uncompressed; a compressed file
            // throws and ends in the toast below.
            AssetFileDescriptor afd=getAssets().openFd("audio/"+AdhanService.assetFor(key));
            voicePlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            afd.close();
            // The player is released once playback ends, so an idle screen does not hold the audio
            // file.
            voicePlayer.setOnCompletionListener(mp->{if(voicePlayer!=null){voicePlayer.release();voicePlayer=null;}});
            voicePlayer.prepare();voicePlayer.start();
        }catch(Exception e){
            Toast.makeText(this,"تعذّر تشغيل الصوت",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Stopping and releasing here ends a preview when the user leaves the screen. stop can throw
     * if the player never prepared, so it is guarded before release.
     */
    @Override protected void onPause(){super.onPause();if(voicePlayer!=null){try{voicePlayer.stop();}catch(Exception ignored){}voicePlayer.release();voicePlayer=null;}}
}
