package dkh.idex;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import dkh.classes.AddReqHelper;
import dkh.classes.AddReqs;
import dkh.classes.Header;
import dkh.classes.Level;
import dkh.classes.MyApp;
import dkh.classes.RoomDataAddReqs;
import dkh.idex.databinding.AddreqRowBinding;
import dkh.idex.databinding.AddreqchooseBinding;
import dkh.views.custom.ShortcutBar;

import java.util.List;

/**
 * Lists the additional requirements of the current room. Tapping one opens AddReqForm for it
 * through MyApp.addReqHelper. On leaving, requirements not answered get their default value where
 * the inspection says so, and the result carries "AdditionalRejected" and "hasChanged".
 */
public class AddReqChooseForm extends AppCompatActivity {

    static final int ADD_REQ_CODE = 13;

    MyApp global;
    Header head;
    Level level;
    boolean hasChanged;
    private AddReqAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AddreqchooseBinding binding = AddreqchooseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        global = (MyApp) getApplicationContext();
        level = global.currentLevel;
        head = global.currentHead;

        adapter = new AddReqAdapter(this, head.AdditionalRequirements.List);
        binding.addreqchooseAddReqPanel.setAdapter(adapter);
        binding.addreqchooseAddReqPanel.setOnItemClickListener((parent, view, position, id) -> openAddReq(position));

        setupShortcuts(binding.addreqShortcutBar);
    }

    private void setupShortcuts(ShortcutBar shortcutBar) {
        // Each shortcut closes this list with its own result code and the same extras as Back.
        shortcutBar.initializeWithHeader(head.Settings, ShortcutBar.ScreenType.AddReq, new ShortcutBar.ShortcutCallback() {
            @Override public void onInstaClicked() { setActivityResult(ShortcutBar.ResultCodes.Insta); finish(); }

            @Override public void onHygieneClicked() { setActivityResult(ShortcutBar.ResultCodes.Hygiene); finish(); }

            @Override public void onAddReqClicked() { setActivityResult(ShortcutBar.ResultCodes.AddReq); finish(); }

            @Override public void onNirClicked() { setActivityResult(ShortcutBar.ResultCodes.Nir); finish(); }

            @Override public void onRemarksClicked() { setActivityResult(ShortcutBar.ResultCodes.Remarks); finish(); }

            @Override public void onPhotosClicked() { setActivityResult(ShortcutBar.ResultCodes.Photos); finish(); }
        });
    }

    /**
     * The requirement and the room's answer share their position in the two lists.
     */
    private void openAddReq(int position) {
        AddReqHelper helper = new AddReqHelper();
        helper.AddReqs = head.AdditionalRequirements.List.get(position);
        helper.RoomDataAddReqs = level.RoomDataAdditionalRequirements.List.get(position);
        global.addReqHelper = helper;

        startActivityForResult(new Intent(this, AddReqForm.class), ADD_REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_REQ_CODE && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("hasChanged", false)) {
            hasChanged = true;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity.
        setActivityResult(RESULT_OK);
        super.onBackPressed();
    }

    private void setActivityResult(int resultCode) {
        if (assignDefaultValueToNotInspectedAddReqs(head.AdditionalRequirements.List, level.RoomDataAdditionalRequirements.List)) {
            hasChanged = true;
        }

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putBoolean("AdditionalRejected", isRejected());
        extras.putBoolean("hasChanged", hasChanged);
        intent.putExtras(extras);
        setResult(resultCode, intent);
    }

    /**
     * Rejected when any answered requirement (Status 1) rejects its value.
     */
    private boolean isRejected() {
        List<AddReqs> reqs = head.AdditionalRequirements.List;
        for (int i = 0; i < reqs.size(); i++) {
            RoomDataAddReqs roomReq = level.RoomDataAdditionalRequirements.List.get(i);
            if (roomReq.Status == 1 && AddReqForm.CheckRejectedstatic(roomReq.Value, reqs.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives every requirement the room has not answered (Status 0) its default value as the
     * answer (Status 1), where the requirement has a default and asks for it
     * (AutomaticallyAssignDefaultIfNotOpened). The lists pair by position. Returns true when any
     * answer was assigned.
     */
    public static boolean assignDefaultValueToNotInspectedAddReqs(List<AddReqs> reqs, List<RoomDataAddReqs> roomReqs) {
        boolean assigned = false;
        for (int i = 0; i < reqs.size(); i++) {
            AddReqs req = reqs.get(i);
            RoomDataAddReqs roomReq = roomReqs.get(i);
            if (roomReq.Status == 0 && req.AutomaticallyAssignDefaultIfNotOpened && req.hasDefaultValue()) {
                roomReq.Value = req.DefaultValue;
                roomReq.Status = 1;
                assigned = true;
            }
        }
        return assigned;
    }

    /**
     * One row per requirement: its text and an icon for the room's answer (not answered, sample
     * awaiting its result, accepted, rejected).
     */
    private class AddReqAdapter extends ArrayAdapter<AddReqs> {

        AddReqAdapter(Context context, List<AddReqs> reqs) {
            super(context, 0, reqs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddreqRowBinding row = convertView == null
                    ? AddreqRowBinding.inflate(getLayoutInflater(), parent, false)
                    : AddreqRowBinding.bind(convertView);

            AddReqs req = getItem(position);
            RoomDataAddReqs roomReq = level.RoomDataAdditionalRequirements.List.get(position);
            row.addreqRowText.setText(req.Text);

            int drawable;
            int color;
            if (roomReq.Status == 0) {
                drawable = R.drawable.ic_brightness;
                color = R.color.light_gray;
            } else if (roomReq.Status == 2) {
                drawable = R.drawable.ic_warn;
                color = R.color.colorAccent;
            } else if (AddReqForm.CheckRejectedstatic(roomReq.Value, req)) {
                drawable = R.drawable.ic_cancel;
                color = R.color.colorWarn;
            } else {
                drawable = R.drawable.ic_check_circle;
                color = R.color.colorSuccess;
            }
            row.addreqRowImage.setImageResource(drawable);
            ImageViewCompat.setImageTintList(row.addreqRowImage, ColorStateList.valueOf(ContextCompat.getColor(getContext(), color)));

            return row.getRoot();
        }
    }
}
