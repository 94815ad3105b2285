/*
 * Stand-in for Daniel Nilsson's ColorPickerView dialog (afzkl.development.colorpickerview), which
 * no registry here serves: an AlertDialog with a colour swatch and red, green and blue sliders,
 * starting at the given colour; getColor() answers the colour picked.
 */
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    private final View swatch;
    private final SeekBar red;
    private final SeekBar green;
    private final SeekBar blue;
    private final int alpha;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        alpha = Color.alpha(initialColor);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        swatch = new View(context);
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        red = slider(context, layout, Color.red(initialColor));
        green = slider(context, layout, Color.green(initialColor));
        blue = slider(context, layout, Color.blue(initialColor));
        swatch.setBackgroundColor(getColor());
        setView(layout);
    }

    private SeekBar slider(Context context, LinearLayout layout, int value) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(this);
        layout.addView(bar);
        return bar;
    }

    /** The colour the sliders show, with the starting colour's alpha. */
    public int getColor() {
        return Color.argb(alpha, red.getProgress(), green.getProgress(), blue.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        swatch.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
