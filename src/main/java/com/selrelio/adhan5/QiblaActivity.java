/*
 * Shows a compass whose ring follows magnetic north and whose arrow points along the bearing
 * computed once from the saved location. Sensors are registered in onResume and released in
 * onPause. Each accelerometer or magnetometer event updates the matching stored reading. When both
 * are present, they give a rotation matrix and an azimuth in degrees. CompassView is then
 * invalidated, and its onDraw uses that azimuth and the fixed bearing.
 */
package com.selrelio.adhan5;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class QiblaActivity extends Activity implements SensorEventListener {
    /**
     * Each holds a copy of the latest reading and stays null until that sensor first reports,
     * which blocks any azimuth until both exist.
     */
    SensorManager sm; float[] gravity,geomagnetic;
    float azimuth=0f; double qibla; CompassView compass; TextView info;

    @Override protected void onCreate(Bundle s) {
        super.onCreate(s); Cards.init(this);
        // The bearing is computed once, so a location changed elsewhere shows only after the
        // activity is recreated.
        Prefs p=new Prefs(this); qibla=Pt.qibla(p.lat(),p.lng());
        sm=(SensorManager)getSystemService(SENSOR_SERVICE);
        getWindow().setStatusBarColor(0xFF062A1D);
        LinearLayout col=new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL); col.setGravity(Gravity.CENTER_HORIZONTAL); col.setBackgroundColor(0xFF062A1D);
        compass=new CompassView(this); info=new TextView(this); info.setTextSize(18); info.setTextColor(0xFFF6D98A); info.setTypeface(Cards.bold(this)); info.setGravity(Gravity.CENTER);
        info.setText("اتجاه القبلة: "+String.format(Locale.US,"%.1f",qibla)+"° من الشمال\nوجّه السهم الأخضر للأعلى");
        TextView city=new TextView(this); city.setTextSize(14); city.setTextColor(0xB3CFE8DB); city.setTypeface(Cards.bold(this)); city.setGravity(Gravity.CENTER);
        city.setText(p.city()+" • المسافة إلى الكعبة "+Math.round(Pt.distanceKm(p.lat(),p.lng()))+" كم");
        // Height 0 with weight 1 gives the compass all the space left after the two text lines.
        col.addView(compass,new LinearLayout.LayoutParams(-1,0,1));
        col.addView(info); col.addView(city); setContentView(col);
    }
    @Override protected void onResume(){ super.onResume();
        Sensor acc=sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), mag=sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // A missing sensor is skipped; without both, azimuth stays 0 and the ring stays drawn with
        // north at the top.
        if(acc!=null) sm.registerListener(this,acc,SensorManager.SENSOR_DELAY_UI);
        if(mag!=null) sm.registerListener(this,mag,SensorManager.SENSOR_DELAY_UI); }
    @Override protected void onPause(){ sm.unregisterListener(this); super.onPause(); }
    @Override public void onSensorChanged(SensorEvent e){
        // Cloned so a later event cannot change the stored reading.
        if(e.sensor.getType()==Sensor.TYPE_ACCELEROMETER) gravity=e.values.clone();
        if(e.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD) geomagnetic=e.values.clone();
        if(gravity!=null&&geomagnetic!=null){
            float[] R=new float[9],I=new float[9];
            // getRotationMatrix returns false for unusable input such as free fall; the previous
            // azimuth is then kept.
            if(SensorManager.getRotationMatrix(R,I,gravity,geomagnetic)){
                // o[0] is in radians from -π to π, so azimuth ranges from -180 to 180 degrees.
                float[] o=new float[3]; SensorManager.getOrientation(R,o); azimuth=(float)Math.toDegrees(o[0]); compass.invalidate();
            }
        }
    }
    @Override public void onAccuracyChanged(Sensor s,int a){}

    class CompassView extends View {
        Paint pt=new Paint(Paint.ANTI_ALIAS_FLAG);
        CompassView(Context c){ super(c); }
        @Override protected void onDraw(Canvas cv){
            // The radius is 42% of the shorter side, e.g. 1080×1600 gives 453.6 px.
            int w=getWidth(),h=getHeight(); float r=Math.min(w,h)*0.42f; float cx=w/2f, cy=h/2f;
            pt.setStyle(Paint.Style.FILL); pt.setColor(0xFF0A3B2A); cv.drawCircle(cx,cy,r,pt);
            pt.setStyle(Paint.Style.STROKE); pt.setStrokeWidth(4); pt.setColor(0xFFF6D98A); cv.drawCircle(cx,cy,r,pt);
            // الحلقة تُدار عكس الجهاز ليثبت الشمال
            cv.save(); cv.rotate(-azimuth,cx,cy);
            pt.setTextSize(34); pt.setTextAlign(Paint.Align.CENTER); pt.setTypeface(Cards.bold(QiblaActivity.this));
            // Each label is placed at the top, 44 px inside the rim, and turned by i×90; only
            // north (i=0) uses the gold colour.
            String[] dirs={"ش","ق","ج","غ"}; for(int i=0;i<4;i++){ cv.save(); cv.rotate(i*90,cx,cy); pt.setStyle(Paint.Style.FILL); pt.setColor(i==0?0xFFF6D98A:0xB3FFFFFF); cv.drawText(dirs[i],cx,cy-r+44,pt); cv.restore(); }
            // سهم القبلة
            cv.save(); cv.rotate((float)qibla,cx,cy);
            pt.setColor(0xFF37C978);
            Path arr=new Path(); arr.moveTo(cx,cy-r*0.8f); arr.lineTo(cx-18,cy-r*0.55f); arr.lineTo(cx+18,cy-r*0.55f); arr.close(); cv.drawPath(arr,pt);
            pt.setTextSize(40); pt.setColor(0xFFFFFFFF); pt.setTextAlign(Paint.Align.CENTER);
            cv.drawText("الكعبة",cx,cy-r*0.86f,pt);
            // The two restores undo the arrow and ring saves in reverse order; each label already
            // restored its own save.
            cv.restore(); cv.restore();
            // The centre dot is drawn after the restores, so it is not rotated.
            pt.setColor(0xFFF6D98A); pt.setStyle(Paint.Style.FILL); cv.drawCircle(cx,cy,10,pt);
        }
    }
}
