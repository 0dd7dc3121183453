/*
 * Holds one shared checklist as an observable list, filled from a settings file when the instance
 * is built and written back by saveData. The file holds each item's text followed by "@". Loading
 * makes every item unchecked, so the active flags are not kept between runs. isAllChecked tells
 * whether every item is active.
 */
package com.dorrovan.mmm.modules.ui.cheklist.module;

import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class CheckListData {


    private ObservableCopyOnWriteArrayList<CheckListItemModel> checkItemList = new ObservableCopyOnWriteArrayList<CheckListItemModel>();

    private String delimiter = "@";

    private final String saveFileName = "./SavedData/checkList.settings";

    /**
     * Built eagerly, so the file is read when the class is first used.
     */
    private static CheckListData instance = new CheckListData();

    public static CheckListData getInstance() {
        return instance;
    }

    private CheckListData() {
        loadData();
    }

    public ObservableCopyOnWriteArrayList<CheckListItemModel> getCheckItemList() {
        return checkItemList;
    }

    /**
     * An empty list gives true, since no item fails the check.
     */
    public boolean isAllChecked() {

        for (CheckListItemModel checkListItemModel : checkItemList) {
            if (!checkListItemModel.isActive()) {
                return false;
            }
        }

        return true;
    }

    public void saveData() {
        String savedText = "";
        for (CheckListItemModel checkListItemModel : checkItemList) {
            // Texts "a" and "b" give "a@b@".
            savedText = savedText + checkListItemModel.getText() + delimiter;
        }
        try {
            FileUtils.writeStringToFile(new File(saveFileName), savedText);
        } catch (IOException ignore) {
        }
    }

    /**
     * Appends without clearing, so a second call adds the file's items again.
     */
    public void loadData() {
        try {
            File list = new File(saveFileName);
            if (list.exists()) {
                String snapshot = FileUtils.readFileToString(list);
                if (snapshot != null) {
                    // split drops the trailing empty piece, and blank pieces are skipped below, so
                    // "a@ @b@" loads "a" and "b".
                    String[] split = snapshot.split(delimiter);
                    if (split != null && split.length > 0) {
                        for (String s : split) {
                            if (s != null && !s.trim().equals("")) {
                                checkItemList.add(new CheckListItemModel(false, s.trim()));
                            }
                        }
                    }
                    checkItemList.fireAllElementsPropertyChanged();
                }
            }
        } catch (Exception ignore) {
        }
    }


}
