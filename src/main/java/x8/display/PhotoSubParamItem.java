/*
 * Serializable model of one photo sub-parameter: a key, its current value, a list of option
 * strings, a title, an ordered option map and a selected flag. The key and value getters return ""
 * instead of null; the other getters return the stored references directly.
 */
package x8.display;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class PhotoSubParamItem implements Serializable {

    private  String paramKey="";
    private String paramValue="";
    private List<String> options;
    private String titleName;
    /**
     * LinkedHashMap keeps insertion order, so options come back in the order they were added.
     * setOptionMap replaces it with the caller's own map instance.
     */
    private LinkedHashMap<String, String> optionMap =new LinkedHashMap<>();
    /**
     * Has no accessor; it only appears in toString.
     */
    private boolean selected=false;

    public LinkedHashMap<String, String> getOptionMap() {
        return optionMap;
    }

    public List<String> getOptions() {
        return options;
    }

    public String getParamKey() {
        if (paramKey==null){
            return "";
        }
        return paramKey;
    }

    public String getParamValue() {
        if (paramValue==null){
            return "";
        }
        return paramValue;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setOptionMap(LinkedHashMap<String, String> optionMap) {
        this.optionMap = optionMap;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    /**
     * Calls optionMap.toString() directly, so it throws NullPointerException if setOptionMap was
     * given null.
     */
    @Override
    public String toString() {
        return "PhotoSubParamItemEntity{" +
                "paramKey='" + paramKey + '\'' +
                ", paramValue='" + paramValue + '\'' +
                ", options=" + options +
                ", titleName='" + titleName + '\'' +
                ", optionMap="+optionMap.toString()+
                ", iselected="+selected+
                '}';
    }
}
