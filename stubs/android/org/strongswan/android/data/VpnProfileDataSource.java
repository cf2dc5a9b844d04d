/*
 * Part of the stand-in for the open-source IKEv2 VPN client's classes (org.strongswan.android),
 * which no registry serves: VPN profiles stored in an SQLite database on the device.
 */
package org.strongswan.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stores VPN profiles as rows of one SQLite table, whose columns onCreate builds after an
 * autoincrement _id from TEXT_COLUMNS and INT_COLUMNS. open() must run before any query, insert,
 * update or delete, since database stays null until then. toValues and fromCursor map each field
 * to a column by its literal name, so a column added in them must also be added to the lists. If
 * toValues writes a column the table lacks, insert returns -1 and insertProfile gives null; if
 * fromCursor reads one, getColumnIndexOrThrow throws. The VPN type is stored by enum name, app
 * handling by ordinal, and selected apps joined with spaces.
 */
public class VpnProfileDataSource {
    private static final String TABLE = "vpnprofile";
    private static final String[] TEXT_COLUMNS = {"uuid", "name", "gateway", "vpn_type", "username", "password",
            "certificate", "user_certificate", "local_id", "remote_id", "included_subnets", "excluded_subnets",
            "ike_proposal", "esp_proposal", "dns_servers", "selected_apps"};
    private static final String[] INT_COLUMNS = {"mtu", "port", "nat_keepalive", "flags", "split_tunneling",
            "selected_apps_handling"};

    private final DatabaseHelper helper;
    private SQLiteDatabase database;

    public VpnProfileDataSource(Context context) {
        helper = new DatabaseHelper(context);
    }

    public VpnProfileDataSource open() {
        database = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /** The stored profile with this id, or null. */
    public VpnProfile getVpnProfile(long id) {
        try (Cursor cursor = database.query(TABLE, null, "_id = ?", new String[]{String.valueOf(id)},
                null, null, null)) {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        }
    }

    /** Stores a new profile and gives it the row's id; null when it could not be stored. */
    public VpnProfile insertProfile(VpnProfile profile) {
        long id = database.insert(TABLE, null, toValues(profile));
        if (id == -1) {
            return null;
        }
        profile.setId(id);
        return profile;
    }

    public boolean updateVpnProfile(VpnProfile profile) {
        return database.update(TABLE, toValues(profile), "_id = ?",
                new String[]{String.valueOf(profile.getId())}) > 0;
    }

    public boolean deleteVpnProfile(VpnProfile profile) {
        return database.delete(TABLE, "_id = ?", new String[]{String.valueOf(profile.getId())}) > 0;
    }

    private static ContentValues toValues(VpnProfile profile) {
        ContentValues values = new ContentValues();
        values.put("uuid", profile.getUUID() == null ? null : profile.getUUID().toString());
        values.put("name", profile.getName());
        values.put("gateway", profile.getGateway());
        values.put("vpn_type", profile.getVpnType() == null ? null : profile.getVpnType().name());
        values.put("username", profile.getUsername());
        values.put("password", profile.getPassword());
        values.put("certificate", profile.getCertificateAlias());
        values.put("user_certificate", profile.getUserCertificateAlias());
        values.put("local_id", profile.getLocalId());
        values.put("remote_id", profile.getRemoteId());
        values.put("included_subnets", profile.getIncludedSubnets());
        values.put("excluded_subnets", profile.getExcludedSubnets());
        values.put("ike_proposal", profile.getIkeProposal());
        values.put("esp_proposal", profile.getEspProposal());
        values.put("dns_servers", profile.getDnsServers());
        values.put("selected_apps", TextUtils.join(" ", profile.getSelectedAppsSet()));
        values.put("mtu", profile.getMTU());
        values.put("port", profile.getPort());
        values.put("nat_keepalive", profile.getNATKeepAlive());
        values.put("flags", profile.getFlags());
        values.put("split_tunneling", profile.getSplitTunneling());
        values.put("selected_apps_handling", profile.getSelectedAppsHandling().ordinal());
        return values;
    }

    private static VpnProfile fromCursor(Cursor cursor) {
        VpnProfile profile = new VpnProfile();
        profile.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        String uuid = text(cursor, "uuid");
        profile.setUUID(uuid == null ? null : UUID.fromString(uuid));
        profile.setName(text(cursor, "name"));
        profile.setGateway(text(cursor, "gateway"));
        String vpnType = text(cursor, "vpn_type");
        profile.setVpnType(vpnType == null ? null : VpnType.valueOf(vpnType));
        profile.setUsername(text(cursor, "username"));
        profile.setPassword(text(cursor, "password"));
        profile.setCertificateAlias(text(cursor, "certificate"));
        profile.setUserCertificateAlias(text(cursor, "user_certificate"));
        profile.setLocalId(text(cursor, "local_id"));
        profile.setRemoteId(text(cursor, "remote_id"));
        profile.setIncludedSubnets(text(cursor, "included_subnets"));
        profile.setExcludedSubnets(text(cursor, "excluded_subnets"));
        profile.setIkeProposal(text(cursor, "ike_proposal"));
        profile.setEspProposal(text(cursor, "esp_proposal"));
        profile.setDnsServers(text(cursor, "dns_servers"));
        String apps = text(cursor, "selected_apps");
        profile.setSelectedApps(apps == null || apps.isEmpty()
                ? new TreeSet<>() : new TreeSet<>(Arrays.asList(apps.split(" "))));
        profile.setMTU(number(cursor, "mtu"));
        profile.setPort(number(cursor, "port"));
        profile.setNATKeepAlive(number(cursor, "nat_keepalive"));
        profile.setFlags(number(cursor, "flags"));
        profile.setSplitTunneling(number(cursor, "split_tunneling"));
        profile.setSelectedAppsHandling(number(cursor, "selected_apps_handling"));
        return profile;
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static int number(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "strongswan.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (String column : TEXT_COLUMNS) {
                sql.append(", ").append(column).append(" TEXT");
            }
            for (String column : INT_COLUMNS) {
                sql.append(", ").append(column).append(" INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
