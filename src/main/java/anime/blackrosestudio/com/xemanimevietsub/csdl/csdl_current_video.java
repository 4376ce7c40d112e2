/*
 * Keeps one integer per name in the current_video table of current.db, to be looked up again by
 * name. Add inserts without checking, and Replace only changes rows that already exist, so keeping
 * one row per name means checking Find before choosing between them.
 */
package anime.blackrosestudio.com.xemanimevietsub.csdl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class csdl_current_video extends SQLiteOpenHelper {

    static final String ten_csdl = "current.db",
            ten_table = "current_video",
            cot_ten = "ten",
            cot_current = "current";

    public csdl_current_video(Context context) {
        super(context, ten_csdl, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String COMMAND = "CREATE TABLE " + ten_table + " (" + cot_ten + " TEXT," + cot_current + " INTEGER);";

        sqLiteDatabase.execSQL(COMMAND);
    }

    public void Add(String ten, int current) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(cot_ten, ten);
        contentValues.put(cot_current, current);

        // Duplicate names are not rejected; Query then reads whichever matching row comes first.
        getWritableDatabase().insert(ten_table, null, contentValues);
    }

    public Boolean Find(String ten){
        // LIKE compares case-insensitively for ASCII and treats % and _ in the argument as
        // wildcards; this holds for every lookup here.
        Cursor cursor = getReadableDatabase().query(ten_table,new String[] { cot_ten },cot_ten+" LIKE ?",new String[]{ten},null,null,null);
        boolean check = cursor.moveToFirst();
        cursor.close();
        return check;
    }

    public void Replace(String name,int current){
        ContentValues contentValues = new ContentValues();
        contentValues.put(cot_ten, name);
        contentValues.put(cot_current, current);
        // When no row matches, nothing is written.
        getWritableDatabase().update(ten_table,contentValues,cot_ten+" LIKE ?",new String[]{name});
    }

    public void delete() {
        // The where clause "2" is a nonzero constant, which SQLite treats as true, so every row is
        // removed.
        getWritableDatabase().delete(ten_table, "2", null);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor get(){
        return getReadableDatabase().query(ten_table, new String[]{cot_ten,cot_current}, null, null, null, null, null);
    }
    public void Delete(String ten) {
        getWritableDatabase().delete(ten_table, cot_ten + " LIKE ?", new String[]{ten});
    }

    public int Query(String ten){
        Cursor cursor = getReadableDatabase().query(ten_table, new String[]{cot_ten,cot_current}, cot_ten + " LIKE ?", new String[]{ten}, null, null, null);
        // A name with no row gives -1.
        int result = cursor.moveToFirst() ? cursor.getInt(1) : -1 ;
        cursor.close();
        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
