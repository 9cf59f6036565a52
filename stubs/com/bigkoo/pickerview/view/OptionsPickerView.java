/*
 * Stand-in for pickerview's OptionsPickerView (com.contrarywind:Android-PickerView, not served
 * here): a dialog at the bottom of the screen with a title, a cancel and a confirm button, and one
 * list column per level of options (one or two levels, as the callers set them). Choosing an
 * option of the first level fills the second column with its sub-options. Confirming calls
 * onOptionsSelect with the chosen indexes and closes the dialog; cancelling only closes it.
 * Options that are IPickerViewData show their getPickerViewText(), others their toString().
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder mBuilder;
    private final Dialog mDialog;
    private final LinearLayout mColumns;
    private ListView mColumn1;
    private ListView mColumn2;
    private List<T> mOptions1;
    private List<List<T>> mOptions2;
    private int mSelected1;
    private int mSelected2;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
        mDialog = new Dialog(builder.context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(builder.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(builder.context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        TextView title = new TextView(builder.context);
        title.setText(builder.titleText);
        title.setGravity(Gravity.CENTER);
        final Button confirm = new Button(builder.context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mBuilder.listener.onOptionsSelect(mSelected1, mSelected2, 0, confirm);
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        mColumns = new LinearLayout(builder.context);
        int height = Math.round(220 * builder.context.getResources().getDisplayMetrics().density);
        root.addView(mColumns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mDialog.setContentView(root);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        mOptions1 = options1Items;
        mOptions2 = options2Items;
        mColumns.removeAllViews();
        mColumn1 = addColumn(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelected1 = position;
                showColumn2();
            }
        });
        mColumn2 = options2Items == null ? null : addColumn(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelected2 = position;
            }
        });
        setSelectOptions(mSelected1, mSelected2);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        mSelected1 = option1;
        mSelected2 = option2;
        if (mColumn1 != null) {
            mSelected1 = show(mColumn1, mOptions1, mSelected1);
            showColumn2();
        }
    }

    public void show() {
        mDialog.show();
    }

    private void showColumn2() {
        if (mColumn2 != null) {
            List<T> options = mSelected1 < mOptions2.size() ? mOptions2.get(mSelected1) : new ArrayList<T>();
            mSelected2 = show(mColumn2, options, mSelected2);
        }
    }

    private ListView addColumn(AdapterView.OnItemClickListener listener) {
        ListView column = new ListView(mBuilder.context);
        column.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        column.setDivider(new ColorDrawable(mBuilder.dividerColor));
        column.setDividerHeight(1);
        column.setOnItemClickListener(listener);
        mColumns.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return column;
    }

    /** Fills a column with the options' texts and checks the given one, kept within the list. */
    private int show(ListView column, List<T> options, int selected) {
        List<String> texts = new ArrayList<>();
        for (T option : options) {
            texts.add(option instanceof IPickerViewData
                    ? ((IPickerViewData) option).getPickerViewText() : String.valueOf(option));
        }
        column.setAdapter(new ArrayAdapter<String>(mBuilder.context,
                android.R.layout.simple_list_item_single_choice, texts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = (TextView) super.getView(position, convertView, parent);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mBuilder.contentTextSize);
                text.setTextColor(mBuilder.textColorCenter);
                return text;
            }
        });
        int checked = Math.max(0, Math.min(selected, texts.size() - 1));
        if (!texts.isEmpty()) {
            column.setItemChecked(checked, true);
            column.setSelection(checked);
        }
        return checked;
    }
}
