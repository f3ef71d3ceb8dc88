/*
 * Produces an endless stream of random 32-character tokens into the RandomConfig log-category
 * sink. It picks a primary SecureRandom, trying the provider named by a system property, then the
 * listed provider names, then the JDK strong instance, then the default. That primary seeds a
 * SHA1PRNG. Each round overwrites spaced bytes of the SHA1PRNG output with fresh primary bytes,
 * encodes the buffer, shuffles the resulting strings and emits the first half of the slots. The
 * loop ends only on an exception, which closes the sink.
 */
package unnamed

import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

internal class TokenGeneratorLambda {
  suspend fun run() {
    val channel = RandomConfig.logCategory
    generateTokens(channel)
  }

  private suspend fun generateTokens(channel: Sink) {
    val batch = arrayOfNulls<String>(RandomConfig.tokenCount * 2)
    val logger = RandomConfig.logger

    val providerProperty = System.getProperty("io.ktor.random.secure.random.provider")
    // A provider named in the system property wins; an unknown name gives null and falls through
    // to the list.
    var primary: SecureRandom? =
      providerProperty?.let {
        try {
          SecureRandom.getInstance(it)
        } catch (exception: NoSuchAlgorithmException) {
          null
        }
      }
    if (primary == null) {
      for (name in RandomConfig.providerNames) {
        primary =
          try {
            // A null entry in the list means the platform default SecureRandom.
            if (name != null) SecureRandom.getInstance(name) else SecureRandom()
          } catch (exception: NoSuchAlgorithmException) {
            // fall back to the next available provider
            null
          }

        if (primary != null) break
      }
    }

    if (primary == null) {
      logger.info(
        "None of the ${RandomConfig.providerNames.joinToString()} found, falling back to the JDK " +
          "strong default"
      )
      primary =
        try {
          SecureRandom.getInstanceStrong()
        } catch (nsae: NoSuchAlgorithmException) {
          logger.info(
            "None of the JDK determined strong SecureRandom providers were available, falling " +
              "back to the default"
          )
          try {
            SecureRandom()
          } catch (exception: NoSuchAlgorithmException) {
            null
          } ?: error("No SecureRandom implementation found")
        } catch (me: NoSuchMethodError) {
          // This branch covers runtimes without getInstanceStrong, with the same default fallback.
          logger.info(
            "None of the JDK determined strong SecureRandom providers were available, falling " +
              "back to the default"
          )
          try {
            SecureRandom()
          } catch (exception: NoSuchAlgorithmException) {
            null
          } ?: error("No SecureRandom implementation found")
        }
    }

    // A seeder PRNG is fed from the primary source and re-seeded either from its own output or,
    // after the reseed interval, from fresh primary entropy.
    val seeder = SecureRandom.getInstance("SHA1PRNG")
    val sampler: IndexSource = SeededIndexSource(seeder)
    val bytes = RandomConfig.tokenCount * 16
    // For example, with 8 tokens and a stride of 4, buf is 128 bytes and seed is 32, so every
    // fourth byte of buf comes from the primary source.
    val seed = ByteArray(bytes / RandomConfig.stride)
    val buf = ByteArray(bytes)
    seeder.setSeed(primary.generateSeed(RandomConfig.seedLength))
    var lastReseedAt = 0L
    // Runs until a failure, which closes the channel with its cause.
    try {
      while (true) {
        primary.nextBytes(seed)
        seeder.nextBytes(buf)
        for (iIdx in seed.indices) buf[iIdx * RandomConfig.stride] = seed[iIdx]
        val now = System.currentTimeMillis()
        if (now - lastReseedAt > RandomConfig.reseedIntervalMillis) {
          // lastReseedAt starts at 0, so the first round normally reseeds here; the negative
          // elapsed time is mixed in before fresh primary seed bytes.
          seeder.setSeed(lastReseedAt - now)
          seeder.setSeed(primary.generateSeed(RandomConfig.seedLength))
          lastReseedAt = now
        } else {
          seeder.setSeed(seed)
        }
        val batchString = TextEncoder.encode(buf)
        for (iIdx in 0 until (batchString.length / 32)) {
          batch[iIdx] = batchString.substring(iIdx * 32, (iIdx + 1) * 32)
        }
        // Fisher–Yates shuffle: each slot from the end swaps with an index the sampler draws for
        // bound iIdx + 1.
        for (iIdx in batch.size - 1 downTo 1) {
          val j = sampler.nextIndex(iIdx + 1)
          val tmp = batch[iIdx]
          batch[iIdx] = batch[j]
          batch[j] = tmp
        }
        for (iIdx in 0 until (batch.size) / 2) {
          val token = batch[iIdx]
          // Null or empty slots are skipped, so a round may emit fewer tokens.
          if (!token.isNullOrEmpty()) {
            channel.emit(token)
          }
        }
      }
    } catch (throwable: Throwable) {
      channel.close(throwable)
    } finally {
      channel.close(null)
    }
  }
}
