package com.quavodor.school.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quavodor.school.modules.account.model.data.Board;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Keeps the list of boards with their grades in the app's internal storage (as JSON), so later
 * launches need not fetch it again.
 */
public class SaveBoardGradeData {

    private static final String FILE_NAME = "board_grade_data.json";

    /**
     * Written to a temporary file first and then renamed, so a reader never sees half a file.
     */
    public static synchronized void writeBoardGradeData(Context context, ArrayList<Board> boardList) {
        if (boardList == null) {
            return;
        }
        File target = new File(context.getFilesDir(), FILE_NAME);
        File temp = new File(context.getFilesDir(), FILE_NAME + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            new Gson().toJson(boardList, writer);
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return;
        }
        if (!temp.renameTo(target)) {
            temp.delete();
        }
    }

    /**
     * Null when nothing is stored or the file cannot be read.
     */
    public static synchronized ArrayList<Board> readBoardGradeData(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<ArrayList<Board>>() {
            }.getType());
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
