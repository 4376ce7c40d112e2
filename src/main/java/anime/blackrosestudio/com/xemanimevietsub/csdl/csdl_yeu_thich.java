/*
 * Stores name and link pairs in the yeu_thich table of yeuthichanime.db. The link is the key: Find
 * and Delete match on it with LIKE. GetAllCursor returns every pair ordered by name. Add does not
 * check for an existing link, so callers use Find first to avoid duplicates.
 */
package anime.blackrosestudio.com.xemanimevietsub.csdl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class csdl_yeu_thich extends SQLiteOpenHelper {

    private static final String cot_ten = "ten",
            cot_link = "link", ten_table = "yeu_thich",
            ten_csdl = "yeuthichanime.db";

    // phien ban
    private static final int Version = 1;

    // cau lenh sql
    private static final String COMMAND_TABLE = "CREATE TABLE " + ten_table + " (" + cot_ten + " TEXT," + cot_link + " TEXT);";

    public csdl_yeu_thich(Context context) {
        super(context, ten_csdl, null, Version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(COMMAND_TABLE);
    }

    // them vao ten va link
    public void Add(String ten, String link) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(cot_ten, ten);
        contentValues.put(cot_link, link);
        getWritableDatabase().insert(ten_table, null, contentValues);
    }
    // xoa tat ca
    public void delete() {
        // The where clause "2" is always true in SQLite, so every row is deleted.
        getWritableDatabase().delete(ten_table, "2", null);
    }

    // xoa 1 phan
    public void Delete(String link) {
        // Every row whose link matches is removed, including duplicates.
        getWritableDatabase().delete(ten_table, cot_link + " LIKE ?", new String[]{link});
    }
    // lay tat ca
    public Cursor GetAllCursor(){
        // Sorted by the name column. The caller must close the cursor.
        return getReadableDatabase().query(ten_table, new String[]{cot_ten, cot_link}, null, null, null, null,cot_ten);
    }
    // tim trong link
    public Boolean Find(String link){
        Cursor cursor = getReadableDatabase().query(ten_table,new String[] { cot_link },cot_link+" LIKE ?",new String[]{link},null,null,null);
        // moveToFirst is true when at least one row matches, and the cursor is closed before
        // returning.
        boolean check = cursor.moveToFirst();
        cursor.close();
        return check;
    }
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
