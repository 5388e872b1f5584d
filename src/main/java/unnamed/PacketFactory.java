/*
 * Turns a Packet into a length-prefixed frame and back again. write encodes the header and the
 * data struct into a memory buffer first, so the length is known before anything reaches the
 * stream. read takes exactly that many bytes and decodes them from a separate stream, so a
 * malformed value cannot eat into the next frame. writeValue and readValue recurse through nested
 * structs using one-byte tags, and every tag the writer emits has a matching case in the reader.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * Zapisuje i odczytuje pakiety. Ramka: dlugosc tresci (int), naglowek (UTF), struktura.
 * Wartosc to znacznik i dane: N null, B boolean, I int, L long, D liczba dziesietna (tekst),
 * S tekst (dlugosc i UTF-8), T struktura (liczba pol, potem nazwa i wartosc). Wersja idzie
 * jako struktura, inne obiekty jako tekst.
 */
class PacketFactory {

	void write(DataOutputStream out,Packet packet) throws IOException {
		ByteArrayOutputStream buffer=new ByteArrayOutputStream();
		DataOutputStream data=new DataOutputStream(buffer);
		data.writeUTF(packet.getHeader());
		writeValue(data,packet.getData());
		// The length counts only the header and data bytes, not the four bytes of this int itself.
		out.writeInt(buffer.size());
		buffer.writeTo(out);
		out.flush();
	}

	Packet read(DataInputStream in) throws IOException {
		byte[] buffer=new byte[in.readInt()];
		in.readFully(buffer);
		DataInputStream data=new DataInputStream(new ByteArrayInputStream(buffer));
		// The split uses limit -1, so empty parts are kept, e.g. "Check:a:" gives three parts. A
		// header with fewer than three parts fails on header[1] or header[2] with
		// ArrayIndexOutOfBoundsException, and an unknown first part fails in PacketType.valueOf.
		String[] header=data.readUTF().split(":",-1);
		return new Packet(PacketType.valueOf(header[0]),header[1],header[2],(Struct)readValue(data));
	}

	private void writeValue(DataOutputStream out,Object value) throws IOException {
		// A Version is replaced by its struct form before the checks, so it is sent with tag T and
		// read back as a Struct, not as a Version.
		if(value instanceof Version) value=((Version)value).toStruct();
		if(value==null) out.writeByte('N');
		else if(value instanceof Struct){
			Struct struct=(Struct)value;
			out.writeByte('T');
			out.writeInt(struct.keys().size());
			for(String key:struct.keys()){
				out.writeUTF(key);
				writeValue(out,struct.get(key));
			}
		} else if(value instanceof Boolean){
			out.writeByte('B');
			out.writeBoolean((Boolean)value);
		} else if(value instanceof Integer){
			out.writeByte('I');
			out.writeInt((Integer)value);
		} else if(value instanceof Long){
			out.writeByte('L');
			out.writeLong((Long)value);
		} else if(value instanceof Number){
			out.writeByte('D');
			out.writeUTF(new BigDecimal(value.toString()).toPlainString());
		} else {
			// Text carries an int length instead of using writeUTF, so it is not held to
			// writeUTF's limit of 65535 encoded bytes.
			byte[] text=value.toString().getBytes(StandardCharsets.UTF_8);
			out.writeByte('S');
			out.writeInt(text.length);
			out.write(text);
		}
	}

	private Object readValue(DataInputStream in) throws IOException {
		switch(in.readByte()){
		case 'N': return null;
		case 'B': return in.readBoolean();
		case 'I': return in.readInt();
		case 'L': return in.readLong();
		case 'D': return new BigDecimal(in.readUTF());
		case 'S':
			byte[] text=new byte[in.readInt()];
			in.readFully(text);
			return new String(text,StandardCharsets.UTF_8);
		case 'T':
			Struct struct=new Struct();
			// Fields are read back in the order they were written; a count of zero or below gives
			// an empty struct.
			for(int n=in.readInt();n>0;n--) struct.put(in.readUTF(),readValue(in));
			return struct;
		default: throw new IOException("Nieznany typ warto\u015bci w pakiecie");
		}
	}
}
