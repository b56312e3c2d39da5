/*
 * Backs AppDatabase at schema version 2 with two tables, watchlist and portfolio. Room calls
 * createOpenDelegate when a connection opens. On a new file the delegate creates the tables, and
 * on an existing one it checks their column layouts against the expected ones. The invalidation
 * tracker built here watches both tables so that readers learn about writes. No auto-migrations or
 * specs are provided, so version changes rely on the builder settings in AppDatabase.
 */
package com.example.risenatlas.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import java.util.LinkedHashMap

import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first coinDao call and reused after that; Kotlin's default lazy is synchronized,
   * so concurrent first calls still share one DAO.
   */
  private val _coinDao: Lazy<CoinDao> = lazy {
    CoinDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash is the same string that createAllTables stores in room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "e9ba36dfec968cd4357b329aca3c250e", "91369c1adf674733b0ed456ff64901b6") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // IF NOT EXISTS lets this run without failing when the table is already there; in both
        // tables id is the only primary key column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `watchlist` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `symbol` TEXT NOT NULL, `image` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `portfolio` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `symbol` TEXT NOT NULL, `image` TEXT NOT NULL, `amount` REAL NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row under the fixed id, so running this again
        // overwrites the hash instead of adding a row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e9ba36dfec968cd4357b329aca3c250e')")
      }

      // Only the two entity tables are dropped, and room_master_table stays.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `watchlist`")
        connection.execSQL("DROP TABLE IF EXISTS `portfolio`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Each opened connection is hooked into the invalidation tracker, which the Flow reads in
        // CoinDao rely on to emit again after writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Watchlist is checked first and the method returns at the first mismatch, so a portfolio
      // mismatch is reported only when watchlist matches.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsWatchlist: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Here id is marked not-null and sits at key position 1, while the other columns use
        // position 0, which puts them outside the key.
        _columnsWatchlist.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsWatchlist.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsWatchlist.put("symbol", TableInfo.Column("symbol", "TEXT", true, 0, null, 1))
        _columnsWatchlist.put("image", TableInfo.Column("image", "TEXT", true, 0, null, 1))
        val _foreignKeysWatchlist: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWatchlist: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWatchlist: TableInfo = TableInfo("watchlist", _columnsWatchlist,
            _foreignKeysWatchlist, _indicesWatchlist)
        val _existingWatchlist: TableInfo = read(connection, "watchlist")
        if (!_infoWatchlist.equals(_existingWatchlist)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |watchlist(com.example.risenatlas.db.WatchlistEntity).
              | Expected:
              |""".trimMargin() + _infoWatchlist + """
              |
              | Found:
              |""".trimMargin() + _existingWatchlist)
        }
        val _columnsPortfolio: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPortfolio.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsPortfolio.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsPortfolio.put("symbol", TableInfo.Column("symbol", "TEXT", true, 0, null, 1))
        _columnsPortfolio.put("image", TableInfo.Column("image", "TEXT", true, 0, null, 1))
        // REAL NOT NULL matches the non-null Double amount in PortfolioEntity.
        _columnsPortfolio.put("amount", TableInfo.Column("amount", "REAL", true, 0, null, 1))
        val _foreignKeysPortfolio: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPortfolio: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPortfolio: TableInfo = TableInfo("portfolio", _columnsPortfolio,
            _foreignKeysPortfolio, _indicesPortfolio)
        val _existingPortfolio: TableInfo = read(connection, "portfolio")
        if (!_infoPortfolio.equals(_existingPortfolio)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |portfolio(com.example.risenatlas.db.PortfolioEntity).
              | Expected:
              |""".trimMargin() + _infoPortfolio + """
              |
              | Found:
              |""".trimMargin() + _existingPortfolio)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // With both tables registered, a write to either one invalidates queries that read it; there
    // are no shadow or view tables.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "watchlist", "portfolio")
  }

  public override fun clearAllTables() {
    // Deletes every row from both tables, and false states that there are no foreign keys to
    // handle.
    super.performClear(false, "watchlist", "portfolio")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
    // The entry is keyed by the DAO interface, and CoinDao_Impl supplies the list.
    _typeConvertersMap.put(CoinDao::class, CoinDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out
      AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // The list is empty, so no automatic migration covers a version change.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun coinDao(): CoinDao = _coinDao.value
}
