/*
 * Manages the app's SQLite database through ORMLite. On first open it creates eight entity tables,
 * and on any version change it drops and recreates all of them. It builds one DAO per entity
 * lazily and caches it. Callers get DAOs only through the getters, which reuse the cached instance
 * until close() clears the cache; later calls then ask getDao again. cleanCache() empties every
 * table but keeps the schema.
 */
package com.fenriro.dailyenglish.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fenriro.dailyenglish.entity.HomeWork;
import com.fenriro.dailyenglish.entity.HomeWorkDetail;
import com.fenriro.dailyenglish.entity.JoinedClass;
import com.fenriro.dailyenglish.entity.MetaScene;
import com.fenriro.dailyenglish.entity.MetaSentence;
import com.fenriro.dailyenglish.entity.MetaUnit;
import com.fenriro.dailyenglish.entity.PersonalProfile;
import com.fenriro.dailyenglish.entity.ResourcePack;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of your
 * database. This class also usually provides the DAOs used by the other
 * classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "dailyenglish.db";
	/**
	 * Changing this value makes onUpgrade run, which drops every table and loses all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;

	// the DAO object we use to access the Class table
	private Dao<JoinedClass, Integer> joinedClassDao = null;
	/**
	 * Each DAO field stays null until its getter first runs, and close() sets it back to null.
	 */
	private Dao<PersonalProfile, Integer> profileDao = null;
	private Dao<HomeWork, Integer> homeWorkDao = null;
	private Dao<HomeWorkDetail, Integer> homeWorkDetailDao = null;
	private Dao<MetaUnit, Integer> metaUnitDao = null;
	private Dao<MetaScene, Integer> metaSceneDao = null;
	private Dao<MetaSentence, Integer> metaSentenceDao = null;
	private Dao<ResourcePack, Integer> resourcePackDao = null;

	public DatabaseHelper(Context context) {
		// A null cursor factory makes the platform use its default cursor.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 初始化，创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource) {
		// Tables are created one at a time. If one throws, the error is only logged, the tables
		// after it are not created and the helper carries on with part of the schema.
		try {
			TableUtils.createTable(connectionSource, JoinedClass.class);
			TableUtils.createTable(connectionSource, PersonalProfile.class);
			TableUtils.createTable(connectionSource, HomeWork.class);
			TableUtils.createTable(connectionSource, HomeWorkDetail.class);
			TableUtils.createTable(connectionSource, MetaUnit.class);
			TableUtils.createTable(connectionSource, MetaScene.class);
			TableUtils.createTable(connectionSource, MetaSentence.class);
			TableUtils.createTable(connectionSource, ResourcePack.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Unable to create datbases",
					e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource, int oldVer, int newVer) {
		// Each drop passes true to ignore errors, so a table missing from the old schema does not
		// stop the upgrade. The schema is then rebuilt by onCreate, so all data is lost whatever
		// oldVer and newVer are.
		try {
			TableUtils.dropTable(connectionSource, JoinedClass.class, true);
			TableUtils.dropTable(connectionSource, PersonalProfile.class, true);
			TableUtils.dropTable(connectionSource, HomeWork.class, true);
			TableUtils.dropTable(connectionSource, HomeWorkDetail.class, true);
			TableUtils.dropTable(connectionSource, MetaUnit.class, true);
			TableUtils.dropTable(connectionSource, MetaScene.class, true);
			TableUtils.dropTable(connectionSource, MetaSentence.class, true);
			TableUtils.dropTable(connectionSource, ResourcePack.class, true);
			// after we drop the old databases, we create the new ones
			onCreate(sqliteDatabase, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(),
					"Unable to upgrade database from version " + oldVer
							+ " to new " + newVer, e);
		}
	}

	/**
	 * 清理对象
	 */
	@Override
	public void close() {
		// Clearing the cache means any getter called after close fetches a fresh DAO from getDao
		// instead of returning one bound to the closed helper.
		joinedClassDao = null;
		profileDao = null;
		homeWorkDao = null;
		homeWorkDetailDao = null;
		metaUnitDao = null;
		metaSceneDao = null;
		metaSentenceDao = null;
		resourcePackDao = null;

		super.close();
	}

	/**
	 * On the first call this asks ORMLite's getDao and keeps the result; later calls return the
	 * same object. Every entity getter below follows this pattern.
	 */
	public Dao<JoinedClass, Integer> getJoinedClassDao() throws SQLException {
		if (joinedClassDao == null) {
			joinedClassDao = getDao(JoinedClass.class);
		}
		return joinedClassDao;
	}

	public Dao<PersonalProfile, Integer> getProfileDao() throws SQLException {
		if (profileDao == null) {
			profileDao = getDao(PersonalProfile.class);
		}
		return profileDao;
	}

	public Dao<HomeWork, Integer> getHomeWorkDao() throws SQLException {
		if (homeWorkDao == null) {
			homeWorkDao = getDao(HomeWork.class);
		}
		return homeWorkDao;
	}

	public Dao<HomeWorkDetail, Integer> getHomeWorkDetailDao()
			throws SQLException {
		if (homeWorkDetailDao == null) {
			homeWorkDetailDao = getDao(HomeWorkDetail.class);
		}
		return homeWorkDetailDao;
	}

	public Dao<MetaUnit, Integer> getMetaUnitDao() throws SQLException {
		if (metaUnitDao == null) {
			metaUnitDao = getDao(MetaUnit.class);
		}
		return metaUnitDao;
	}

	public Dao<MetaScene, Integer> getMetaSceneDao() throws SQLException {
		if (metaSceneDao == null) {
			metaSceneDao = getDao(MetaScene.class);
		}
		return metaSceneDao;
	}

	public Dao<MetaSentence, Integer> getMetaSentenceDao() throws SQLException {
		if (metaSentenceDao == null) {
			metaSentenceDao = getDao(MetaSentence.class);
		}
		return metaSentenceDao;
	}

	public Dao<ResourcePack, Integer> getResourcePackDao() throws SQLException {
		if (resourcePackDao == null) {
			resourcePackDao = getDao(ResourcePack.class);
		}
		return resourcePackDao;
	}

	// 清理全部数据表
	public void cleanCache() throws SQLException {

		// Deletes every row but keeps the tables, unlike onUpgrade. An SQLException from any table
		// stops the sequence and goes to the caller, so the tables after it keep their rows.
		TableUtils.clearTable(connectionSource, JoinedClass.class);
		TableUtils.clearTable(connectionSource, PersonalProfile.class);
		TableUtils.clearTable(connectionSource, HomeWork.class);
		TableUtils.clearTable(connectionSource, HomeWorkDetail.class);
		TableUtils.clearTable(connectionSource, MetaUnit.class);
		TableUtils.clearTable(connectionSource, MetaScene.class);
		TableUtils.clearTable(connectionSource, MetaSentence.class);
		TableUtils.clearTable(connectionSource, ResourcePack.class);

	}

}
