/*
 * Performs one seek step over a window of up to 20,000 bytes read by peekFully from the current
 * position, mapping each pack's SCR to a time. A time past the target, or one less than 100 ms
 * short of it, ends the scan. Otherwise the last pack at or before the target is returned as an
 * underestimate, or NOT_FOUND when no SCR was read.
 */
package ir.tapsell.plus;

import java.io.IOException;

/**
 * Seeks within an MPEG program stream by scanning pack headers for their SCR values.
 */
/* package */ final class PsSeeker implements Extractor2 {

  /** Maximum number of bytes to search per seek iteration. */
  private static final int SEARCH_BYTES = 20_000;
  private final PtsTimestampMapper timestampMapper;
  private final ParsableByteArray buffer;

  PsSeeker(PtsTimestampMapper timestampMapper, PsSeekerAccess source) {
    this.timestampMapper = timestampMapper;
    this.buffer = new ParsableByteArray();
  }

  @Override
  public final SeekResult seek(ExtractorInput input, long targetTimeUs) throws IOException {
    long startPosition = input.getPosition();
    // The window is clamped to the bytes left; for example, 5,000 bytes remaining gives a
    // 5,000-byte window.
    int searchedBytes = (int) Math.min(SEARCH_BYTES, input.getLength() - startPosition);
    buffer.reset(searchedBytes);
    ((DefaultExtractorInput) input).peekFully(buffer.getData(), 0, searchedBytes, false);

    int lastPacketEnd = -1;
    long foundTimeUs = -9223372036854775807L;
    int foundPosition = -1;
    while (buffer.bytesLeft() >= 4) {
      if (Mp4BoxReader.readBigEndianInt(buffer.getData(), buffer.getPosition()) != 442) {
        // We're not in sync.
        buffer.skipBytes(1);
        continue;
      }
      buffer.skipBytes(4);
      long scrValue = ScrReader.readScrValue(buffer);
      if (scrValue != -9223372036854775807L) {
        long timeUs = timestampMapper.adjustTimestamp(scrValue);
        if (timeUs > targetTimeUs) {
          // Past the target: if an earlier pack was recorded, its position wins. For example, with
          // a target of 1,000,000 us, a recorded pack at 850,000 and this one at 1,200,000, the
          // recorded spot is returned; otherwise the overshooting time is reported.
          return foundTimeUs == -9223372036854775807L
              ? SeekResult.overestimated(timeUs, startPosition)
              : SeekResult.targetFound(startPosition + foundPosition);
        } else if (100000 + timeUs > targetTimeUs) {
          // Within 100ms of the target.
          return SeekResult.targetFound(startPosition + buffer.getPosition());
        }
        // Only packs at least 100 ms before the target reach here, becoming the fallback position
        // and time.
        foundPosition = buffer.getPosition();
        foundTimeUs = timeUs;
      }

      // To search for next pack start code, skip PES packets or padding data.
      int limit = buffer.limit();
      skipPackets:
      {
        if (buffer.bytesLeft() < 10) {
          // Any truncated field moves to the limit, leaving under 4 bytes, so the outer loop ends.
          buffer.setPosition(limit);
          break skipPackets;
        }
        // Skips nine bytes, then the low three bits of the next byte give the stuffing length.
        buffer.skipBytes(9);
        int packStuffingLength = buffer.readUnsignedByte() & 0x07;
        if (buffer.bytesLeft() < packStuffingLength) {
          buffer.setPosition(limit);
          break skipPackets;
        }
        buffer.skipBytes(packStuffingLength);
        if (buffer.bytesLeft() < 4) {
          buffer.setPosition(limit);
          break skipPackets;
        }
        // An optional system header, start code 443, is skipped using its 16-bit length.
        if (Mp4BoxReader.readBigEndianInt(buffer.getData(), buffer.getPosition()) == 443) {
          buffer.skipBytes(4);
          int systemHeaderLength = buffer.readUnsignedShort();
          if (buffer.bytesLeft() < systemHeaderLength) {
            buffer.setPosition(limit);
            break skipPackets;
          }
          buffer.skipBytes(systemHeaderLength);
        }
        while (true) {
          if (buffer.bytesLeft() < 4) {
            break;
          }
          int startCodePrefixAndId = Mp4BoxReader.readBigEndianInt(buffer.getData(), buffer.getPosition());
          // Stops at a pack start, at 441, or at any word lacking the 0x000001 prefix; other start
          // codes are packets whose 16-bit length is skipped, clamped to the limit.
          if (startCodePrefixAndId == 442
              || startCodePrefixAndId == 441
              || (startCodePrefixAndId >>> 8) != 0x01) {
            break;
          }
          buffer.skipBytes(4);
          if (buffer.bytesLeft() < 2) {
            buffer.setPosition(limit);
            break;
          }
          int pesPacketLength = buffer.readUnsignedShort();
          int nextStartPosition = buffer.getPosition() + pesPacketLength;
          nextStartPosition = Math.min(buffer.limit(), nextStartPosition);
          buffer.setPosition(nextStartPosition);
        }
      }
      // Recorded as the boundary used for an underestimated result.
      lastPacketEnd = buffer.getPosition();
    }

    return foundTimeUs != -9223372036854775807L
        ? SeekResult.underestimated(foundTimeUs, startPosition + lastPacketEnd)
        : SeekResult.NOT_FOUND;
  }

  @Override
  public final void reset() {
    buffer.reset(Util.EMPTY_BYTE_ARRAY, 0);
  }
}
