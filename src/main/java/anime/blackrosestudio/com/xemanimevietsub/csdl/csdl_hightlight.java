/*
 * Keeps a set of names in the single-column hightlight_tap table of hightlight.db. Add stores a
 * name, Find reports whether any row matches, Delete removes matching rows and delete empties the
 * table. Names are compared with LIKE, so matching is case-insensitive for ASCII, and % or _ in an
 * argument act as wildcards.
 */
package anime.blackrosestudio.com.xemanimevietsub.csdl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class csdl_hightlight extends SQLiteOpenHelper {

    static final String ten_csdl = "hightlight.db",
            ten_table = "hightlight_tap",
            cot_ten = "ten";

    public csdl_hightlight(Context context) {
        super(context, ten_csdl, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String COMMAND = "CREATE TABLE " + ten_table + " (" + cot_ten + " TEXT);";

        sqLiteDatabase.execSQL(COMMAND);
    }

    public void Add(String ten) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(cot_ten, ten);

        // A name already present is inserted again, so one name can fill several rows.
        getWritableDatabase().insert(ten_table, null, contentValues);
    }

    public Boolean Find(String ten){
        Cursor cursor = getReadableDatabase().query(ten_table,new String[] { cot_ten },cot_ten+" LIKE ?",new String[]{ten},null,null,null);
        boolean check = cursor.moveToFirst();
        cursor.close();
        return check;
    }

    public void Replace(String name){
        ContentValues contentValues = new ContentValues();
        contentValues.put(cot_ten, name);
        // This writes each matching row's name back as the given argument, so only letter case can
        // change.
        getWritableDatabase().update(ten_table,contentValues,cot_ten+" LIKE ?",new String[]{name});
    }

    public void delete() {
        // SQLite treats the constant "1" as a true condition, so the whole table is cleared.
        getWritableDatabase().delete(ten_table, "1", null);
    }

    public Cursor get(){
        // The returned cursor stays open; the caller closes it.
        return getReadableDatabase().query(ten_table, new String[]{cot_ten}, null, null, null, null, null);
    }

    public void Delete(String ten) {
        getWritableDatabase().delete(ten_table, cot_ten + " LIKE ?", new String[]{ten});
    }

    public int Query(String ten){
        Cursor cursor = getReadableDatabase().query(ten_table, new String[]{cot_ten}, cot_ten + " LIKE ?", new String[]{ten}, null, null, null);
        // The projection has the one column, index 0.
        int result = cursor.moveToFirst() ? cursor.getInt(0) : -1 ;
        cursor.close();
        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
