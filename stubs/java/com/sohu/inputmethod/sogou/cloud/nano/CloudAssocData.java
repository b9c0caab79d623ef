// Stand-in for the vendor's cloud input messages (com.sohu.inputmethod.sogou.cloud.nano), on
// protobuf-javanano: the request carries the typed code (field 1), the answer its candidates
// (repeated field 1, read only). The vendor's full schema cannot be had; other fields are skipped.
package com.sohu.inputmethod.sogou.cloud.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public interface CloudAssocData {

    final class ClientRequestBody extends MessageNano {
        public String input = "";

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!input.isEmpty()) {
                output.writeString(1, input);
            }
        }

        @Override
        protected int computeSerializedSize() {
            return input.isEmpty() ? 0 : CodedOutputByteBufferNano.computeStringSize(1, input);
        }

        @Override
        public ClientRequestBody mergeFrom(CodedInputByteBufferNano in) throws IOException {
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (tag == 10) {
                    input = in.readString();
                } else if (!WireFormatNano.parseUnknownField(in, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /**
     * ServerResponseBody does not override writeTo or computeSerializedSize, so it inherits
     * MessageNano's defaults and serializes to no bytes. Real javanano-generated messages write
     * their fields.
     */
    final class ServerResponseBody extends MessageNano {
        public String[] candidates = WireFormatNano.EMPTY_STRING_ARRAY;

        @Override
        public ServerResponseBody mergeFrom(CodedInputByteBufferNano in) throws IOException {
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (tag == 10) {
                    candidates = Arrays.copyOf(candidates, candidates.length + 1);
                    candidates[candidates.length - 1] = in.readString();
                } else if (!WireFormatNano.parseUnknownField(in, tag)) {
                    break;
                }
            }
            return this;
        }
    }
}
