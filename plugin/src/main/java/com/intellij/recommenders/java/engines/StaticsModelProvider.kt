/*
 * Serves per-type statics models through a pooling provider. A PSI type is resolved to a type name
 * and keyed by its version, and its model file is read from the models file system. Each model
 * handed out goes back to the pool through releaseModel once the caller is done with it.
 */
package com.intellij.recommenders.java.engines

import com.intellij.psi.PsiType
import com.intellij.recommenders.java.models.ModelsIndex
import com.intellij.recommenders.java.models.ModelsRepository
import com.intellij.recommenders.java.models.PoolingModelProvider
import com.intellij.recommenders.java.util.ResolvedTypeName
import com.intellij.recommenders.java.util.toResolvedType
import com.intellij.util.io.inputStreamIfExists
import com.jetbrains.recommenders.java.statics.model.IStaticsModel
import com.jetbrains.recommenders.java.statics.model.StaticsModel
import java.io.Closeable
import java.nio.file.FileSystem

class StaticsModelProvider(modelsRepository: ModelsRepository, modelsIndex: ModelsIndex) : Closeable {
  private val delegate: PoolingModelProvider<ResolvedTypeName, IStaticsModel> = PoolingStaticsModelProvider(modelsRepository, modelsIndex)

  /**
   * Types that cannot be resolved give null. The key's revision is replaced by its version before
   * the pool lookup, so the version is used to select the model.
   */
  fun acquireModel(key: PsiType): IStaticsModel? = key.toResolvedType()?.let { rt -> rt.copy(revision = rt.version).let { delegate.acquireModel(it) } }
  fun releaseModel(model: IStaticsModel?) = delegate.releaseModel(model)
  override fun close() = delegate.close()

  class PoolingStaticsModelProvider(repository: ModelsRepository, index: ModelsIndex) : PoolingModelProvider<ResolvedTypeName, IStaticsModel>(repository, index, "statics") {
    // Reads package/ClassName.jbif. A missing file yields StaticsModel.NULL rather than null.
    override fun loadModel(key: ResolvedTypeName, fileSystem: FileSystem): IStaticsModel = fileSystem.getPath("${key.type.`package`}/${key.type.className}.jbif").let { path ->
      path.inputStreamIfExists()?.use { StaticsModel.load(it, key.type) }
    } ?: StaticsModel.NULL
  }
}
