package com.example.risenatlas.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import kotlin.collections.List
import kotlin.collections.MutableList
import kotlin.collections.mutableListOf
import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
public class CoinDao_Impl(
  __db: RoomDatabase,
) : CoinDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfWatchlistEntity: EntityInsertAdapter<WatchlistEntity>

  private val __insertAdapterOfPortfolioEntity: EntityInsertAdapter<PortfolioEntity>

  private val __deleteAdapterOfWatchlistEntity: EntityDeleteOrUpdateAdapter<WatchlistEntity>

  private val __deleteAdapterOfPortfolioEntity: EntityDeleteOrUpdateAdapter<PortfolioEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfWatchlistEntity = object : EntityInsertAdapter<WatchlistEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `watchlist` (`id`,`name`,`symbol`,`image`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WatchlistEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.symbol)
        statement.bindText(4, entity.image)
      }
    }
    this.__insertAdapterOfPortfolioEntity = object : EntityInsertAdapter<PortfolioEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `portfolio` (`id`,`name`,`symbol`,`image`,`amount`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PortfolioEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.symbol)
        statement.bindText(4, entity.image)
        statement.bindDouble(5, entity.amount)
      }
    }
    this.__deleteAdapterOfWatchlistEntity = object : EntityDeleteOrUpdateAdapter<WatchlistEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `watchlist` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: WatchlistEntity) {
        statement.bindText(1, entity.id)
      }
    }
    this.__deleteAdapterOfPortfolioEntity = object : EntityDeleteOrUpdateAdapter<PortfolioEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `portfolio` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PortfolioEntity) {
        statement.bindText(1, entity.id)
      }
    }
  }

  public override suspend fun addToWatchlist(coin: WatchlistEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfWatchlistEntity.insert(_connection, coin)
  }

  public override suspend fun removeFromWatchlist(coin: WatchlistEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfWatchlistEntity.handle(_connection, coin)
  }

  public override suspend fun updatePortfolio(asset: PortfolioEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfPortfolioEntity.insert(_connection, asset)
  }

  public override suspend fun removeFromPortfolio(asset: PortfolioEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfPortfolioEntity.handle(_connection, asset)
  }

  public override fun getAllWatchlist(): Flow<List<WatchlistEntity>> {
    val _sql: String = "SELECT * FROM watchlist"
    // The table name makes the Flow run the query again after each write to watchlist.
    return createFlow(__db, false, arrayOf("watchlist")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSymbol: Int = getColumnIndexOrThrow(_stmt, "symbol")
        val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _result: MutableList<WatchlistEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WatchlistEntity
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpName: String = _stmt.getText(_columnIndexOfName)
          val _tmpSymbol: String = _stmt.getText(_columnIndexOfSymbol)
          val _tmpImage: String = _stmt.getText(_columnIndexOfImage)
          _item = WatchlistEntity(_tmpId, _tmpName, _tmpSymbol, _tmpImage)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllPortfolio(): Flow<List<PortfolioEntity>> {
    val _sql: String = "SELECT * FROM portfolio"
    return createFlow(__db, false, arrayOf("portfolio")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSymbol: Int = getColumnIndexOrThrow(_stmt, "symbol")
        val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _result: MutableList<PortfolioEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PortfolioEntity
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpName: String = _stmt.getText(_columnIndexOfName)
          val _tmpSymbol: String = _stmt.getText(_columnIndexOfSymbol)
          val _tmpImage: String = _stmt.getText(_columnIndexOfImage)
          val _tmpAmount: Double = _stmt.getDouble(_columnIndexOfAmount)
          _item = PortfolioEntity(_tmpId, _tmpName, _tmpSymbol, _tmpImage, _tmpAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
