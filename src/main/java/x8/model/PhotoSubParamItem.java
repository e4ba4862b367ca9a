/*
 * Serializable description of one photo setting: its key and current value, a title, a plain
 * option list and an insertion-ordered option map, all exposed through simple getters and setters.
 */
package x8.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class PhotoSubParamItem implements Serializable {
    private String paramKey = "";
    private String paramValue = "";
    private List<String> options;
    private String titleName;
    /**
     * The LinkedHashMap keeps options in the order they were put; setOptionMap replaces this
     * instance rather than copying into it.
     */
    private LinkedHashMap<String, String> optionMap = new LinkedHashMap<>();

    public LinkedHashMap<String, String> getOptionMap() {
        return optionMap;
    }

    public List<String> getOptions() {
        return options;
    }

    /**
     * The key and value getters both turn a null passed to the setter into "", so callers get a
     * non-null string; toString prints the raw field.
     */
    public String getParamKey() {
        return paramKey == null ? "" : paramKey;
    }

    public String getParamValue() {
        return paramValue == null ? "" : paramValue;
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

    private boolean selected = false;
 
 
    /**
     * optionMap must be non-null here because its toString is called directly, while a null
     * options list just prints as null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PhotoSubParamItemEntity{");
        builder.append("paramKey='").append(paramKey).append('\'');
        builder.append(", paramValue='").append(paramValue).append('\'');
        builder.append(", options=").append(options);
        builder.append(", titleName='").append(titleName).append('\'');
        builder.append(", optionMap=").append(optionMap.toString());
        builder.append(", iselected=").append(selected);
        builder.append('}');
        return builder.toString();
    }
}
