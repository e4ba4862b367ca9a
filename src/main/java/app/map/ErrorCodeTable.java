/*
 * Turns the aircraft's raw error codes into a deduplicated list of displayable alarms. The
 * constructor loads Alarms.json from assets into an ErrorCodeBean of action rules, and loads a
 * language-specific code-to-text map. Each update first runs refreshActions, which matches every
 * reported code against the rules with matchAction, sorts matches into serious and medium lists,
 * and prunes entries no longer reported. buildAlarms then converts those lists into AlertItem
 * objects with looked-up text and speech. The same alarms list is refilled and returned on every
 * update, so a caller's reference changes on the next call.
 */
package app.map;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.briritor.kernel.language.LanguageModel;
import com.briritor.x8sdk.entity.ErrorCodeBean;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.core.LanguageManager;
import app.core2.DroneHub;
import app.util2.FileUtils;
import app.state.SeverityLevel;
import io.IoUtils;
import x8.display.AlertItem;

public class ErrorCodeTable {

    private ErrorCodeBean errorCodes;
    private Context context;
    /**
     * Owned list refilled by buildAlarms; the same instance is returned from every update.
     */
    private List<AlertItem> alarms;

    /**
     * Kept across updates; an action stays until a later non-empty update no longer matches it.
     */
    private List<ErrorCodeBean.ActionBean> seriousActions = new ArrayList<>();
    private List<ErrorCodeBean.ActionBean> mediumActions = new ArrayList<>();

    /**
     * Rebuilt on each non-empty update and used as the keep-set when pruning.
     */
    public List<ErrorCodeBean.ActionBean> currentActions = new ArrayList<>();
    /**
     * Keys are decimal code strings, e.g. code 105 is stored under "105".
     */
    private Map<String, String> textMap = new HashMap<>();
    /**
     * Scratch flag used only by the duplicate test in buildAlarms.
     */
    private boolean duplicate;

    /**
     * Classifies a group ID by how its codes are matched: 0 means by bit offset (index), 1 means
     * by value, and -1 means unknown, which matchAction ignores.
     */
    public static int groupKind(int groupID) {
        switch (groupID) {
            case 0: //FCS-A
            case 1: //FCS-B
            case 2: //FCS-C
            case 5: //RCS
            case 8: //FCS-D
            case 9: //CVS
            case 10: //P2P
                return 0;

            case 3: //MTC
            case 4: //ATC
            case 6: //NFZS
            case 7: //RCRelay
                return 1;

            default:
                return -1;
        }
    }

    /**
     * Gives the group name that rules use as their group ID; IDs outside 0 to 10 give an empty
     * string.
     */
    public static String groupName(int groupID) {
        switch (groupID) {
            case 0:  //FCS-A
                return "FCS-A";
            case 1:  //FCS-B
                return "FCS-B";
            case 2:  //FCS-C
                return "FCS-C";
            case 3: //MTC
                return "MTC";
            case 4: //ATC
                return "ATC";
            case 5: //RCS
                return "RCS";
            case 6: //NFZS
                return "NFZS";
            case 7: //RCRelay
                return "RCRelay";
            case 8: //FCS-D
                return "FCS-D";
            case 9: //CVS
                return "CVS";
            case 10: //P2P
                return "P2P";
        }

        return "";
    }

    private void refreshActions(List<X8ErrorCodeInfo> x8ErrorCodeInfos) {
        // An empty report clears both lists but returns before currentActions is touched or
        // pruning runs.
        if (x8ErrorCodeInfos.isEmpty()) {
            seriousActions.clear();
            mediumActions.clear();

            return;
        }

        currentActions.clear();

        // Aircraft state is read once, so every code in this pass is judged against the same
        // snapshot.
        boolean inAir = DroneHub.getInstance().getAircraft().isInFlight();
        int controlMode = DroneHub.getInstance().getAircraft().getCtrlMode();
        int flightPhase = DroneHub.getInstance().getAircraft().getFlightState().getFlightPhase();

        ErrorCodeBean.ActionBean action;
        for (int i = 0; i < x8ErrorCodeInfos.size(); i++) {
            X8ErrorCodeInfo x8ErrorCodeInfo = x8ErrorCodeInfos.get(i);

            action = matchAction(x8ErrorCodeInfo, inAir, controlMode, flightPhase, x8ErrorCodeInfos);
            if (action == null) {
                continue;
            }

            currentActions.add(action);
            // Severity 2 is serious and any other value goes to the medium list; contains keeps
            // each action once per list even when several codes map to it.
            if (action.getSeverity() == 2) {
                if (!seriousActions.contains(action)) {
                    seriousActions.add(action);
                }
            } else {
                if (!mediumActions.contains(action)) {
                    mediumActions.add(action);
                }
            }
        }
        // Pruning runs after all matching, so an action kept from an earlier update whose code has
        // since cleared is dropped here.
        pruneSerious();
        pruneMedium();
    }

    /**
     * Returns null when the language file had no line for the code.
     */
    public String lookupText(int code) {
        return textMap.get(code + "");
    }

    /**
     * 匹配错误码的Action
     *
     * @param current   当前需要匹配的错误码
     * @param isOnLand  飞机状态,空中/地面
     * @param ctrlMode  飞控当前切入的模式
     * @param flightPhase 飞控的phase
     * @param list      当前飞机所有错误码合集
     */
    public ErrorCodeBean.ActionBean matchAction(X8ErrorCodeInfo current, boolean isOnLand, int ctrlMode, int flightPhase, List<X8ErrorCodeInfo> list) {
        List<ErrorCodeBean.ActionBean> candidates = new ArrayList<>();
        // The code's group decides the key: for bit-kind groups the rule's offset bit must equal
        // the code's index, and for value-kind groups the rule's value must equal the code's
        // value; both also require the rule's flight flag to equal the passed state.
        int kind = groupKind(current.getType());

        if (kind == -1) {
            return null;
        }

        // filter by group
        if (kind == 0) {
            for (ErrorCodeBean.ActionBean action : errorCodes.getConfigs()) {
                if (groupName(current.getType()).equals(action.getGroupID())
                        && action.getOffsetBit() == current.getIndex()
                        && action.isInFlight() == isOnLand) {
                    candidates.add(action);
                }
            }
        } else if (kind == 1) {
            for (ErrorCodeBean.ActionBean action : errorCodes.getConfigs()) {
                if (groupName(current.getType()).equals(action.getGroupID())
                        && action.getValue() == current.getValue()
                        && action.isInFlight() == isOnLand) {
                    candidates.add(action);
                }
            }
        }

        ErrorCodeBean.ActionBean result = null;
        // Candidates are tried in rule order, and each is judged only by its first non-empty
        // condition kind, in the order control mode, flight phase, then condition bits and values.
        for (ErrorCodeBean.ActionBean action : candidates) {
            int ctrlModeSize = action.getCtrlMode().size();
            boolean skip = false;

            // 优先判断ctrlMode
            if (ctrlModeSize > 0) {
                // Only the first entry's equal flag decides: equal compares against that first
                // value alone; otherwise the rule matches when the current mode is none of the
                // listed values, e.g. entries 3 and 5 not-equal match mode 4 but not mode 5.
                if (action.getCtrlMode().get(0).isEqual()) {
                    if (action.getCtrlMode().get(0).getValue() == ctrlMode) {
                        result = action;
                        break;
                    }
                } else {
                    if (notInCtrlMode(action.getCtrlMode(), ctrlMode)) {
                        result = action;
                        break;
                    }
                }
                // A rule with control-mode entries that fails here is skipped, and its phase and
                // bit conditions are never checked.
                continue;
            }

            ErrorCodeBean.FlightPhase phase;
            int phaseSize = action.getFlightPhase().size();

            // 二级判断flightPhase
            if (phaseSize > 0) {
                phase = action.getFlightPhase().get(0);
                if (phase.isEqual()) {
                    if (phase.getValue() == flightPhase) {
                        result = action;
                        break;
                    }
                } else {
                    if (notInFlightPhase(action.getFlightPhase(), flightPhase)) {
                        result = action;
                        break;
                    }
                }
                // Likewise, a failed phase test skips the rule without checking its bit or value
                // conditions.
                continue;
            }

            // 最后校验错误码的bitMode和valueMode
            if (action.getConditionBits().size() > 0) {
                if (matchConditionBits(action.getConditionBits(), list)) {
                    result = action;
                    break;
                }
                // After a failed bit condition, skip keeps the rule from being taken as
                // unconditional, but a matching value condition below can still select it.
                skip = true;
            }

            if (action.getConditionValues().size() > 0) {
                if (matchConditionValues(action.getConditionValues(), list)) {
                    result = action;
                    break;
                }
            } else if (!skip) {
                // A rule with no conditions is taken without break, so a later unconditional
                // candidate replaces it, and a later rule that matches by condition ends the
                // search with itself.
                result = action;
            }
        }

        return result;
    }

    public List<ErrorCodeBean.ActionBean> getSeriousActions() {
        return seriousActions;
    }

    public List<ErrorCodeBean.ActionBean> getMediumActions() {
        return mediumActions;
    }

    /**
     * 是否有 MediumActions
     */
    public boolean hasMediumActions() {
        return mediumActions.size() > 0;
    }

    /**
     * 是否有 SeriousActions
     */
    public boolean hasSeriousActions() {
        return seriousActions.size() > 0;
    }


    /**
     * 是否有 Actions
     */
    public boolean hasActions() {
        // True when either list is non-empty.
        return hasMediumActions() || hasSeriousActions();
    }


    /**
     * 删除 seriousActions 中不在 currentActions 里的ActionBean
     */
    public void pruneSerious() {
        // Keeps only entries equal to some element of currentActions, going by ActionBean.equals;
        // removal through the iterator avoids a concurrent-modification error.
        Iterator<ErrorCodeBean.ActionBean> listA = seriousActions.iterator();
        while (listA.hasNext()) {
            boolean keep = false;
            ErrorCodeBean.ActionBean itemA = listA.next();

            for (int i = 0; i < currentActions.size(); i++) {
                ErrorCodeBean.ActionBean itemB = currentActions.get(i);
                if (itemA.equals(itemB)) {
                    keep = true;
                    break;
                }
            }

            if (!keep) {
                listA.remove();
            }
        }
    }

    /**
     * 删除 mediumActions 中不在 currentActions 里的ActionBean
     */
    public void pruneMedium() {
        // Same keep-or-remove pass as pruneSerious, applied to the medium list.
        Iterator<ErrorCodeBean.ActionBean> listA = mediumActions.iterator();
        while (listA.hasNext()) {
            boolean keep = false;
            ErrorCodeBean.ActionBean itemA = listA.next();

            for (int i = 0; i < currentActions.size(); i++) {
                ErrorCodeBean.ActionBean itemB = currentActions.get(i);
                if (itemA.equals(itemB)) {
                    keep = true;
                    break;
                }
            }

            if (!keep) {
                listA.remove();
            }
        }
    }

    /**
     * Each bit condition holds when the presence of a reported code with that group name and index
     * equals its value flag: true requires the code to be present, false requires it absent. All
     * conditions must hold; e.g. {A/3 true, B/1 false} with only A/3 reported counts 2 of 2 and
     * matches.
     */
    private boolean matchConditionBits(List<ErrorCodeBean.ConstraintBitBean> bits, List<X8ErrorCodeInfo> currlist) {
        int matched = 0;
        boolean isMatch = false;

        Iterator<ErrorCodeBean.ConstraintBitBean> iterator = bits.iterator();
        while (iterator.hasNext()) {
            ErrorCodeBean.ConstraintBitBean bit = iterator.next();
            boolean flag = bit.isValue();

            boolean bFind = false;
            for (int i = 0; i < currlist.size(); i++) {
                X8ErrorCodeInfo info = currlist.get(i);
                if (groupName(info.getType()).equals(bit.getGroupID()) && bit.getOffsetBit() == info.getIndex()) {
                    bFind = true;
                    break;
                }
            }

            if (flag == bFind) {
                matched++;
            }
        }

        if (matched == bits.size()) {
            isMatch = true;
        }

        return isMatch;
    }

    /**
     * An equal condition needs a reported code in that group with the same value; a not-equal
     * condition needs no code of that group at all, whatever its value. The list matches only when
     * every condition holds.
     */
    private boolean matchConditionValues(List<ErrorCodeBean.ConditionValuesBean> values, List<X8ErrorCodeInfo> currlist) {
        int matched = 0;
        boolean isMatch = false;

        Iterator<ErrorCodeBean.ConditionValuesBean> iterator = values.iterator();
        while (iterator.hasNext()) {
            ErrorCodeBean.ConditionValuesBean bit = iterator.next();
            boolean flag = bit.isEqual();

            boolean bFind = false;
            for (int i = 0; i < currlist.size(); i++) {
                X8ErrorCodeInfo info = currlist.get(i);
                if (flag) {
                    if (groupName(info.getType()).equals(bit.getGroupID()) && bit.getValue() == info.getValue()) {
                        matched++;
                        break;
                    }
                } else {
                    if (groupName(info.getType()).equals(bit.getGroupID())) {
                        bFind = true;
                        break;
                    }
                }
            }
            if (!flag && !bFind) {
                matched++;
            }
        }

        if (matched == values.size()) {
            isMatch = true;
        }

        return isMatch;
    }

    /**
     * True when controlMode equals none of the listed values; an empty list gives true.
     */
    private boolean notInCtrlMode(List<ErrorCodeBean.CtrlModeBean> ctrlMode, int controlMode) {
        boolean isNot = true;

        Iterator<ErrorCodeBean.CtrlModeBean> iterator = ctrlMode.iterator();
        while (iterator.hasNext()) {
            ErrorCodeBean.CtrlModeBean flightPhase = iterator.next();
            if (controlMode == flightPhase.getValue()) {
                isNot = false;
                break;
            }
        }

        return isNot;
    }

    /**
     * True when flightPhase equals none of the listed phases; an empty list gives true.
     */
    private boolean notInFlightPhase(List<ErrorCodeBean.FlightPhase> flightPhases, int flightPhase) {
        boolean isNot = true;

        Iterator<ErrorCodeBean.FlightPhase> iterator = flightPhases.iterator();
        while (iterator.hasNext()) {
            ErrorCodeBean.FlightPhase fPhase = iterator.next();
            if (flightPhase == fPhase.getValue()) {
                isNot = false;
                break;
            }
        }

        return isNot;
    }

    /**
     * Picks the asset file by the language's internal country code, falling back to en.txt for any
     * other code; the reader uses the platform default charset.
     */
    private void loadTexts() {
        LanguageModel la = LanguageManager.getInstance().getLanguage();
        InputStreamReader atis = null;
        BufferedReader read = null;

        try {
            if ("cn".equalsIgnoreCase(la.getInternalCoutry())) {
                atis = new InputStreamReader(context.getResources().getAssets().open("zh.txt"));
            } else if ("ko".equalsIgnoreCase(la.getInternalCoutry())) {
                atis = new InputStreamReader(context.getResources().getAssets().open("ko.txt"));
            } else if ("es".equalsIgnoreCase(la.getInternalCoutry())) {
                atis = new InputStreamReader(context.getResources().getAssets().open("es.txt"));
            } else if ("ru".equalsIgnoreCase(la.getInternalCoutry())) {
                atis = new InputStreamReader(context.getResources().getAssets().open("ru.txt"));
            } else if ("br".equalsIgnoreCase(la.getInternalCoutry())) {
                atis = new InputStreamReader(context.getResources().getAssets().open("br.txt"));
            } else {
                atis = new InputStreamReader(context.getResources().getAssets().open("en.txt"));
            }
            read = new BufferedReader(atis);
            String line = "";
            while ((line = read.readLine()) != null) {
                // Only lines shaped like digits = text are kept. The key is the trimmed digits
                // before the first '=', and the value is everything after it with double quotes
                // and semicolons removed, so 12 = "Low battery"; becomes " Low battery" with its
                // leading space kept.
                if (!TextUtils.isEmpty(line) && line.matches("(\\d+)\\s*=\\s*(.*)\\s*")) {
                    int k = Integer.parseInt(line.substring(0, line.indexOf("=")).trim());
                    String v = line.substring(line.indexOf("=") + 1, line.length()).replace("\"", "").replace(";", "");
                    if (textMap == null) {
                        textMap = new HashMap<>();
                    }
                    // A later line with the same code overwrites the earlier one.
                    textMap.put(k + "", v);
                }
            }
        } catch (IOException e) {
            // A read error stops loading and keeps whatever entries were already stored.
            e.printStackTrace();
        } finally {
            if (atis != null)
                IoUtils.closeQuietly(atis);
            if (read != null)
                IoUtils.closeQuietly(read);
        }
    }

    /**
     * 加载Alarms.Json文件内容
     */
    private ErrorCodeBean loadErrorCodes() {
        // Returns null when Alarms.json cannot be read.
        String json = null;
        ErrorCodeBean result = null;
        try {
            json = FileUtils.readText(context.getResources().getAssets().open("Alarms.json"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (json != null) {
            result = JSON.parseObject(json, ErrorCodeBean.class);
        }

        return result;
    }

    private List<AlertItem> buildAlarms() {
        // With no actions, the shared list is emptied and returned.
        if (!hasActions()) {
            alarms.clear();
            return alarms;
        }

        // Serious actions come first, so when texts collide the serious alarm is the one kept.
        List<ErrorCodeBean.ActionBean> list = new ArrayList<>();
        list.addAll(seriousActions);
        list.addAll(mediumActions);

        alarms.clear();
        for (ErrorCodeBean.ActionBean item : list) {
            if (item == null) {
                continue;
            }

            AlertItem model = new AlertItem();
            model.setSeverity(item.getSeverity() == 2 ? SeverityLevel.serious : SeverityLevel.medium);
            model.setText(lookupText(item.getText()));
            model.setSpeech(lookupText(item.getSpeak()));
            model.setVisible(true);

            duplicate = false;
            for (int i = 0; i < alarms.size(); i++) {
                // Duplicates are judged by alarm text, ignoring case, with two null texts counted
                // as equal; e.g. a medium action whose text equals a serious one's is dropped.
                if (alarms.get(i).getText() == null ? model.getText() == null : alarms.get(i).getText().equalsIgnoreCase(model.getText())) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                alarms.add(model);
            }
        }

        return alarms;
    }

    /**
     * Order matters: buildAlarms reads the lists that refreshActions has just updated.
     */
    public List<AlertItem> update(List<X8ErrorCodeInfo> list) {
        refreshActions(list);
        return buildAlarms();
    }

    private void init() {
        errorCodes = loadErrorCodes();
        loadTexts();
    }


    /**
     * Both assets are read synchronously during construction.
     */
    public ErrorCodeTable(Context context) {
        this.context = context;
        alarms = new ArrayList<>();

        this.init();
    }

    /** The language's text for a string code, or null when the code has none. */
    public String getText(int code) {
        return lookupText(code);
    }
}
