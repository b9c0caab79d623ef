// Stand-in for the vendor's ad white-list messages (com.sohu.inputmethod.internet.flx), on
// protobuf-javanano: the upload names the configs the client holds and their versions, the answer
// carries each config's new version and data (read only). Field numbers are the stand-in's own.
package com.sohu.inputmethod.internet.flx;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Hand-written nano messages: UpStreamBody and UpStream write, size and parse themselves, while
 * DownStreamBody and DownStream only parse. Each parse loop reads tags until tag 0, grows a
 * repeated field by copying its array one element longer per entry, skips unknown fields, and
 * stops early on a tag it cannot skip.
 */
public interface AthenaHttpBodyProtocol {

    /** configs (1), extra (2). */
    final class UpStreamBody extends MessageNano {
        public UpStream[] configs = new UpStream[0];
        public String extra = "";

        @Override
        public void writeTo(CodedOutputByteBufferNano out) throws IOException {
            for (UpStream c : configs) {
                if (c != null) {
                    out.writeMessage(1, c);
                }
            }
            out.writeString(2, extra);
        }

        @Override
        protected int computeSerializedSize() {
            int size = CodedOutputByteBufferNano.computeStringSize(2, extra);
            for (UpStream c : configs) {
                if (c != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, c);
                }
            }
            return size;
        }

        @Override
        public UpStreamBody mergeFrom(CodedInputByteBufferNano in) throws IOException {
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (tag == 10) {
                    UpStream c = new UpStream();
                    in.readMessage(c);
                    configs = Arrays.copyOf(configs, configs.length + 1);
                    configs[configs.length - 1] = c;
                } else if (tag == 18) {
                    extra = in.readString();
                } else if (!WireFormatNano.parseUnknownField(in, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /** name (1), version (2), location (3). */
    final class UpStream extends MessageNano {
        public String name = "";
        public int version;
        public int location;

        @Override
        public void writeTo(CodedOutputByteBufferNano out) throws IOException {
            out.writeString(1, name);
            out.writeInt32(2, version);
            out.writeInt32(3, location);
        }

        @Override
        protected int computeSerializedSize() {
            return CodedOutputByteBufferNano.computeStringSize(1, name)
                    + CodedOutputByteBufferNano.computeInt32Size(2, version)
                    + CodedOutputByteBufferNano.computeInt32Size(3, location);
        }

        @Override
        public UpStream mergeFrom(CodedInputByteBufferNano in) throws IOException {
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (tag == 10) {
                    name = in.readString();
                } else if (tag == 16) {
                    version = in.readInt32();
                } else if (tag == 24) {
                    location = in.readInt32();
                } else if (!WireFormatNano.parseUnknownField(in, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /** configs (1). */
    final class DownStreamBody extends MessageNano {
        public DownStream[] configs = new DownStream[0];

        public static DownStreamBody parseFrom(CodedInputByteBufferNano in) throws IOException {
            return new DownStreamBody().mergeFrom(in);
        }

        @Override
        public DownStreamBody mergeFrom(CodedInputByteBufferNano in) throws IOException {
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (tag == 10) {
                    DownStream c = new DownStream();
                    in.readMessage(c);
                    configs = Arrays.copyOf(configs, configs.length + 1);
                    configs[configs.length - 1] = c;
                } else if (!WireFormatNano.parseUnknownField(in, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /** version (1), data (2). */
    final class DownStream extends MessageNano {
        public int version;
        public byte[] data = WireFormatNano.EMPTY_BYTES;

        @Override
        public DownStream mergeFrom(CodedInputByteBufferNano in) throws IOException {
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (tag == 8) {
                    version = in.readInt32();
                } else if (tag == 18) {
                    data = in.readBytes();
                } else if (!WireFormatNano.parseUnknownField(in, tag)) {
                    break;
                }
            }
            return this;
        }
    }
}
