package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.model.CommandItem;
import com.dallevex.mcfloat.screenshot.StringUtils;
import com.mcbox.pesdk.launcher.LauncherRuntime;

import java.util.List;

/**
 * The command tab's popup: groups of game commands, and a line to type one.
 */
public class CommandPanel extends PopupWindow {
    private Context context;
    private View parent;
    private LauncherRuntime runtime;

    private int groupIndex = 0;
    private RowAdapter groupAdapter = new RowAdapter(true);
    private RowAdapter commandAdapter = new RowAdapter(false);

    public CommandPanel(Context context, View parent, LauncherRuntime runtime) {
        super(context);
        this.context = context;
        this.parent = parent;
        this.runtime = runtime;

        View view = LayoutInflater.from(context).inflate(R.layout.float_command_pop, null);
        setContentView(view);
        setWidth((int) (480 * DisplayUtil.getDensity()));
        setHeight((int) (320 * DisplayUtil.getDensity()));
        // Focusable for typing and Back; with a background, a tap outside closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ListView groups = view.findViewById(R.id.command_groups);
        groups.setAdapter(groupAdapter);
        groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int position, long id) {
                groupIndex = position;
                groupAdapter.notifyDataSetChanged();
                commandAdapter.notifyDataSetChanged();
            }
        });
        ListView commands = view.findViewById(R.id.command_list);
        commands.setAdapter(commandAdapter);
        commands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int position, long id) {
                CommandPanel.this.runtime.executeCommand(commands().get(position).value);
            }
        });
        final EditText edit = view.findViewById(R.id.command_edit);
        view.findViewById(R.id.command_run).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTyped(edit.getText().toString().trim());
            }
        });
    }

    public void show() {
        groupAdapter.notifyDataSetChanged();
        commandAdapter.notifyDataSetChanged();
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /** Runs a typed command and keeps it in "自定义", the first group. */
    private void runTyped(String command) {
        if (StringUtils.isEmpty(command)) {
            return;
        }
        runtime.executeCommand(command);
        List<CommandItem> custom = FloatConfigInitializer.commandGroups.get(FloatConfigInitializer.groupNames[0]);
        for (CommandItem item : custom) {
            if (item.value.equals(command)) {
                return;
            }
        }
        custom.add(new CommandItem(command, command, "", "0", "", ""));
        commandAdapter.notifyDataSetChanged();
    }

    private List<CommandItem> commands() {
        return FloatConfigInitializer.commandGroups.get(FloatConfigInitializer.groupNames[groupIndex]);
    }

    private class RowAdapter extends BaseAdapter {
        private final boolean groups;

        RowAdapter(boolean groups) {
            this.groups = groups;
        }

        @Override
        public int getCount() {
            if (FloatConfigInitializer.groupNames == null) {
                return 0;
            }
            return groups ? FloatConfigInitializer.groupNames.length : commands().size();
        }

        @Override
        public Object getItem(int position) {
            return groups ? FloatConfigInitializer.groupNames[position] : commands().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.float_command_item, parent, false);
            }
            TextView name = convertView.findViewById(R.id.command_name);
            TextView desc = convertView.findViewById(R.id.command_desc);
            if (groups) {
                name.setText(FloatConfigInitializer.groupNames[position]);
                desc.setVisibility(View.GONE);
                convertView.setBackgroundColor(context.getResources().getColor(
                        position == groupIndex ? R.color.float_btn_green : R.color.mcfloat_menu_bg));
            } else {
                CommandItem item = commands().get(position);
                name.setText(item.name);
                desc.setText(item.desc);
            }
            return convertView;
        }
    }
}
