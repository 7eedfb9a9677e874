package com.example.risenstapp.view.timeselector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.example.risenstapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择对话框：在开始、结束时间（yyyy-MM-dd HH:mm）之间选择年/年月日/年月日时分，
 * 确定后把所选时间按模式格式化交给 ResultHandler
 */
public class TimeSelector {

    public enum MODE {
        YMD("yyyy-MM-dd"), YMDHM("yyyy-MM-dd HH:mm"), YEAR("yyyy");

        final String format;

        MODE(String format) {
            this.format = format;
        }
    }

    public interface ResultHandler {
        void handle(String time);
    }

    private final Calendar startTime = Calendar.getInstance();
    private final Calendar endTime = Calendar.getInstance();
    private final Calendar selectedTime = Calendar.getInstance();
    private MODE mode = MODE.YMDHM;
    private final Dialog dialog;
    private final NumberPicker year, month, day, hour, minute;

    public TimeSelector(Context context, final ResultHandler resultHandler, String startDate, String endDate) {
        startTime.setTime(parse(startDate));
        endTime.setTime(parse(endDate));
        View view = LayoutInflater.from(context).inflate(R.layout.timeselector_layout, null);
        year = initPicker(view, R.id.timeselector_year, startTime.get(Calendar.YEAR), endTime.get(Calendar.YEAR));
        month = initPicker(view, R.id.timeselector_month, 1, 12);
        day = initPicker(view, R.id.timeselector_day, 1, 31);
        hour = initPicker(view, R.id.timeselector_hour, 0, 23);
        minute = initPicker(view, R.id.timeselector_minute, 0, 59);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.views_timeselector_title)
                .setView(view)
                .setNegativeButton(R.string.views_timeselector_cancel, null)
                .setPositiveButton(R.string.views_timeselector_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        resultHandler.handle(new SimpleDateFormat(mode.format).format(selectedTime.getTime()));
                    }
                }).create();
        setSelected(new Date());
    }

    public void show() {
        dialog.show();
    }

    /** 设置选择模式：YEAR 只选年，YMD 选年月日，YMDHM（默认）选到分钟 */
    public void setMode(MODE mode) {
        this.mode = mode;
        int date = mode == MODE.YEAR ? View.GONE : View.VISIBLE;
        int time = mode == MODE.YMDHM ? View.VISIBLE : View.GONE;
        month.setVisibility(date);
        day.setVisibility(date);
        hour.setVisibility(time);
        minute.setVisibility(time);
    }

    /** 设置默认选中的时间（yyyy-MM-dd HH:mm、yyyy-MM-dd 或 yyyy），无法解析时不变 */
    public void setDefaultTime(String time) {
        Date date = parse(time);
        if (date != null) {
            setSelected(date);
        }
    }

    private NumberPicker initPicker(View view, int id, int min, int max) {
        NumberPicker picker = (NumberPicker) view.findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue());
                c.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
                setSelected(c.getTime());
            }
        });
        return picker;
    }

    /** 选中时间限制在开始、结束时间之间，并同步到各个选择器 */
    private void setSelected(Date date) {
        selectedTime.setTime(date);
        if (selectedTime.before(startTime)) {
            selectedTime.setTime(startTime.getTime());
        } else if (selectedTime.after(endTime)) {
            selectedTime.setTime(endTime.getTime());
        }
        year.setValue(selectedTime.get(Calendar.YEAR));
        month.setValue(selectedTime.get(Calendar.MONTH) + 1);
        day.setMaxValue(selectedTime.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setValue(selectedTime.get(Calendar.DAY_OF_MONTH));
        hour.setValue(selectedTime.get(Calendar.HOUR_OF_DAY));
        minute.setValue(selectedTime.get(Calendar.MINUTE));
    }

    private static Date parse(String time) {
        for (MODE m : new MODE[]{MODE.YMDHM, MODE.YMD, MODE.YEAR}) {
            try {
                return new SimpleDateFormat(m.format).parse(time);
            } catch (ParseException e) {
                // 换下一种格式
            }
        }
        return null;
    }
}
