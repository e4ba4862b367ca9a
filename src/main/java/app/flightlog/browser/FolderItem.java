/*
 * Named selectable browser entry holding a list of black-box files, whose size is its child count;
 * getSize therefore counts the files plus one when the entry is selected.
 */
package app.flightlog.browser;

import x8.display.BlackBoxFile;

import java.util.List;

public class FolderItem extends SelectableItem{
    private List<BlackBoxFile> children;
    private String name;
    public FolderItem(String name, List<BlackBoxFile> children,boolean selected) {
        super(selected);
        this.name=name;
        this.children=children;
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    public List<BlackBoxFile> getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }
}
