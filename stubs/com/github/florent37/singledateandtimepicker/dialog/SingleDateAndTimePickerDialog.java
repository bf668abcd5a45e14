// Stand-in for com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog (not served): the platform's DatePickerDialog.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    // Only the title, the latest date and the listener matter; the look options are taken and ignored.
    public static class Builder {
        private final Context context;
        private Date maxDate;
        private String title;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder backgroundColor(int color) { return this; }

        public Builder mainColor(int color) { return this; }

        public Builder curved() { return this; }

        public Builder setDayFormatter(SimpleDateFormat formatter) { return this; }

        public Builder displayMinutes(boolean b) { return this; }

        public Builder displayHours(boolean b) { return this; }

        public Builder displayDays(boolean b) { return this; }

        public Builder displayMonth(boolean b) { return this; }

        public Builder displayYears(boolean b) { return this; }

        public Builder displayDaysOfMonth(boolean b) { return this; }

        public Builder maxDateRange(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(context, (view, y, m, d) -> {
                // Only a date is offered, so the chosen day keeps the current time of day, whereas
                // the library's wheel picker can also set hours and minutes.
                c.set(y, m, d);
                if (listener != null) listener.onDateSelected(c.getTime());
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTime());
            dialog.setTitle(title);
            dialog.show();
        }
    }
}
