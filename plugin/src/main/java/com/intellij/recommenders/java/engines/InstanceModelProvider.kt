/*
 * Looks up pooled statistics models for a receiver type. A PsiType is resolved to a type name and
 * passed to a pooling provider, the model is later handed back through releaseModel, and close
 * shuts the pool down. Model files are read from the FileSystem the pool supplies, and a missing
 * file yields StaticsModel.NULL rather than null.
 */
package com.intellij.recommenders.java.engines

import com.intellij.psi.PsiType
import com.intellij.recommenders.java.models.ModelsIndex
import com.intellij.recommenders.java.models.ModelsRepository
import com.intellij.recommenders.java.models.PoolingModelProvider
import com.intellij.recommenders.java.util.toResolvedType
import com.intellij.recommenders.java.util.ResolvedTypeName
import com.intellij.util.io.inputStreamIfExists
import com.jetbrains.recommenders.java.statics.model.IStaticsModel
import com.jetbrains.recommenders.java.statics.model.StaticsModel
import java.io.Closeable
import java.nio.file.FileSystem

class InstanceModelProvider(
  modelsRepository: ModelsRepository,
  modelsIndex: ModelsIndex
) : Closeable {
  private val delegate: PoolingModelProvider<ResolvedTypeName, IStaticsModel> =
    PoolingInstanceModelProvider(modelsRepository, modelsIndex)

  fun acquireModel(key: PsiType): IStaticsModel? {
    // Types that don't resolve return null without touching the pool.
    val resolved = key.toResolvedType() ?: return null
    // The key's revision is overwritten with its version, so keys that differ only in revision
    // become the same pool key.
    val versioned = resolved.copy(
      revision = resolved.version
    )
    return delegate.acquireModel(versioned)
  }

  fun releaseModel(model: IStaticsModel?) {
    delegate.releaseModel(model)
  }

  override fun close() {
    delegate.close()
  }

  class PoolingInstanceModelProvider(
    repository: ModelsRepository,
    index: ModelsIndex
  ) : PoolingModelProvider<ResolvedTypeName, IStaticsModel>(repository, index, "java-instances-v1") {
    override fun loadModel(key: ResolvedTypeName, fileSystem: FileSystem): IStaticsModel {
      // The model path is built from the type's package and class name with a .jbif suffix.
      val path = fileSystem.getPath("${key.type.`package`}/${key.type.className}.jbif")
      return path
        .inputStreamIfExists()
        ?.use { StaticsModel.load(it, key.type) }
        ?: StaticsModel.NULL
    }
  }
}
