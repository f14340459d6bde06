/*
 * Turns a character stream holding one UCP message into a UCPMessage by running a pull-style state
 * machine. parse resets the shared fields and calls getNextEvent in a loop. Each call reads up to
 * the next '/', STX or ETX and returns an event chosen from lastEvent, and parse copies getLast
 * into the header or data MapBean. The fields buffer, index and lastEvent carry state across
 * calls, so one instance can serve only one parse at a time, and getLast holds meaningful text
 * only between two getNextEvent calls. Field lengths and codes are checked as each '/' arrives.
 */
package ch.std.parser.ucp;

import ch.std.beans.MapBean;
import ch.std.logger.Logger;
import ch.std.message.ucp.UCPMessage;

import java.io.Reader;

public class UCPParser {

    public enum UCPParserEvent {
        UNDEFINED_EVENT,        // Evenement non défini
        EXCEPTION_EVENT,        // Message incorrect
        START_DOCUMENT_EVENT,   // Début  du message UCP
        END_DOCUMENT_EVENT,     // Fin du message UCP (Le pointeur est positionné juste après le <ETX>)
        START_HEADER_EVENT,     // Début de l'entête du message (Le pointer est positionné juste avant le caractère de TRNr)
        END_HEADER_EVENT,       // Fin de l'enête du message
        TRNR_EVENT,             // Message TRNr. Pour un message de commande il s'agit du numéro de la transaction de commande.
        // Pour un message de réponse il s'agit du numéro de la transaction de réponse.
        LENGTH_EVENT,           // Longueur du message.
        OPERATION_EVENT,        // Type de message de commande O
        REPLY_EVENT,            // Type de message de réponse R
        OPERATION_TYPE_EVENT,   // Sous type de message (deux caractères)
        REPLY_POSITIVE,         // Réponse positive du system. (A) ou acknowledgement d'opération réussi.
        REPLY_NEGATIVE,         // Réponse négative du system. (N) ou rejet d'opération.
        SYSTEM_MESSAGE,         // Libre format de texte dans le message UCP.
        ERROR_CODE,             // En réponse négative ce champ est utilisé par le system pour informer l'applicatif sur la raison du rejet.
        /**
         * These two consume no input: START_DATA is emitted right after END_HEADER, and END_DATA
         * right after SYSTEM_MESSAGE.
         */
        START_DATA_EVENT,
        END_DATA_EVENT
    }

    /**
     * Holds the characters of the field being read; it is cleared at the start of each
     * getNextEvent call after the first, and again when STX is seen.
     */
    private StringBuilder buffer;
    private Reader reader;
    private boolean nextEvent;
    /**
     * Counts the characters read so far and is used only in error messages; -1 marks that
     * START_DOCUMENT has not been returned yet, so the first character read is position 1.
     */
    private int index;
    /**
     * This is the machine's state: the event returned last decides which field the next '/'
     * closes, and which events may be emitted without reading.
     */
    private UCPParserEvent lastEvent;


    /**
     * Resets all parser state, so one instance can parse several messages one after another. It
     * then fills message until END_DOCUMENT, which returns it. message must not be null; its
     * header is replaced at STX and its data at START_DATA.
     */
    public UCPMessage parse(Reader r, UCPMessage message) throws UCPParserException {
        nextEvent = true;
        index = -1;
        buffer = new StringBuilder();
        lastEvent = UCPParserEvent.UNDEFINED_EVENT;
        reader = r;

        try {
            while (hasNext()) {
                UCPParserEvent event = getNextEvent();
                switch (event) {
                    case START_DOCUMENT_EVENT:
                        Logger.logInfo("UCPMessage.parse, START_DOCUMENT_EVENT");
                        break;
                    case START_HEADER_EVENT:
                        Logger.logInfo("UCPMessage.parse, START_HEADER_EVENT");
                        // The header bean must exist before TRNR, LENGTH and the other header
                        // events, which the state machine only emits after START_HEADER.
                        message.setHeader(new MapBean());
                        break;
                    case START_DATA_EVENT:
                        Logger.logInfo("UCPMessage.parse, START_DATA_EVENT");
                        // The data bean is created before REPLY_POSITIVE, REPLY_NEGATIVE,
                        // ERROR_CODE and SYSTEM_MESSAGE, which only ever follow START_DATA.
                        message.setData(new MapBean());
                        break;
                    case TRNR_EVENT:
                        Logger.logInfo("UCPMessage.parse, TRNR_EVENT, TRNr = " + getLast());
                        // getLast must be read here, before the next getNextEvent call clears the
                        // buffer.
                        message.getHeader().setAttribute("TRNr", getLast());
                        break;
                    case LENGTH_EVENT:
                        Logger.logInfo("UCPMessage.parse, LENGTH_EVENT, Length = " + getLast());
                        // Stored as the five-character text, for example "00045", without
                        // converting it to a number.
                        message.getHeader().setAttribute("Length", getLast());
                        break;
                    case OPERATION_EVENT:
                        Logger.logInfo("UCPMessage.parse, OPERATION_EVENT");
                        // The literal letter is stored because the state machine emits this event
                        // only when the field was exactly "O".
                        message.getHeader().setAttribute("Operation", "O");
                        break;
                    case REPLY_EVENT:
                        Logger.logInfo("UCPMessage.parse, REPLY_EVENT");
                        message.getHeader().setAttribute("Operation", "R");
                        break;
                    case OPERATION_TYPE_EVENT:
                        Logger.logInfo("UCPMessage.parse, OPERATION_TYPE_EVENT, O-Type = " + getLast());
                        message.getHeader().setAttribute("OperationType", getLast());
                        break;
                    case REPLY_POSITIVE:
                        Logger.logInfo("UCPMessage.parse, REPLY_POSITIVE");
                        message.getData().setAttribute("Reply", "A");
                        break;
                    case REPLY_NEGATIVE:
                        Logger.logInfo("UCPMessage.parse, REPLY_NEGATIVE");
                        message.getData().setAttribute("Reply", "N");
                        break;
                    case ERROR_CODE:
                        Logger.logInfo("UCPMessage.parse, ERROR_CODE, code = " + getLast());
                        message.getData().setAttribute("ErrorCode", getLast());
                        break;
                    case SYSTEM_MESSAGE:
                        Logger.logInfo("UCPMessage.parse, SYSTEM_MESSAGE, message = " + getLast());
                        message.getData().setAttribute("SystemMessage", getLast());
                        break;
                    case END_HEADER_EVENT:
                        Logger.logInfo("UCPMessage.parse, END_HEADER_EVENT");
                        break;
                    case END_DATA_EVENT:
                        Logger.logInfo("UCPMessage.parse, END_DATA_EVENT");
                        break;
                    case END_DOCUMENT_EVENT:
                        Logger.logInfo("UCPMessage.parse, END_DOCUMENT_EVENT");
                        // Any characters between the last '/' and ETX are collected in the buffer
                        // but never stored in the message.
                        return message;
                }
            }
            throw new UCPParserException("UCP Parser invalid : no next event");
        } catch (Exception e) {
            throw new UCPParserException(e);
        }
    }

    public boolean hasNext() {
        return nextEvent;
    }

    /**
     * Returns the next event, reading from reader only when needed, and records it in lastEvent
     * for the following call.
     */
    public UCPParserEvent getNextEvent() throws Exception {
        if (!nextEvent) {
            throw new UCPParserException("UCP Parser invalid : no next event");
        }
        // Taken only on the first call: START_DOCUMENT is returned before any character is read.
        if (index < 0) {
            index = 0;
            lastEvent = UCPParserEvent.START_DOCUMENT_EVENT;
            return lastEvent;
        } else {
            // Clearing the buffer here is what limits getLast to the event just returned.
            buffer.setLength(0);
            // These transitions consume no input, so getLast returns no text for them.
            if (lastEvent == UCPParserEvent.OPERATION_TYPE_EVENT) {
                lastEvent = UCPParserEvent.END_HEADER_EVENT;
                return lastEvent;
            } else if (lastEvent == UCPParserEvent.END_HEADER_EVENT) {
                lastEvent = UCPParserEvent.START_DATA_EVENT;
                return lastEvent;
            } else if (lastEvent == UCPParserEvent.SYSTEM_MESSAGE) {
                lastEvent = UCPParserEvent.END_DATA_EVENT;
                return lastEvent;
            }
        }

        // Trace for STX 01/00045/R/51/A/ok/ ETX, one event per call: START_DOCUMENT, START_HEADER,
        // TRNR "01", LENGTH "00045", REPLY, OPERATION_TYPE "51", END_HEADER, START_DATA,
        // REPLY_POSITIVE, SYSTEM_MESSAGE "ok", END_DATA, END_DOCUMENT.
        while (true) {
            int c = reader.read();
            index++;
            if (c == -1) {
                // stream ended before <ETX>
                throw new UCPParserException("Unexpected end of stream at position " + index);
            }
            // STX is accepted only right after START_DOCUMENT; any characters read before it are
            // dropped when the buffer is cleared.
            if (c == 0x02) {
                if (lastEvent != UCPParserEvent.START_DOCUMENT_EVENT) {
                    throw new UCPParserException("Invalid STX at position " + index);
                }
                lastEvent = UCPParserEvent.START_HEADER_EVENT;
                buffer.setLength(0);
                return lastEvent;
            }
            // ETX ends the document from any state, even before STX or in the middle of a field,
            // without checking that the header or data were complete.
            if (c == 0x03) {
                lastEvent = UCPParserEvent.END_DOCUMENT_EVENT;
                return lastEvent;
            }

            // A '/' closes the current field; lastEvent tells which field that was and what length
            // it must have.
            if (c == '/') {
                if (lastEvent == UCPParserEvent.START_HEADER_EVENT) {
                    // TRNr must be exactly two characters: "01" passes, while "1" or "001" throws.
                    if (buffer.length() != 2) {
                        throw new UCPParserException("Invalid TRNr at position " + index);
                    }
                    lastEvent = UCPParserEvent.TRNR_EVENT;
                    return lastEvent;
                } else if (lastEvent == UCPParserEvent.TRNR_EVENT) {
                    // Length must be exactly five characters, for example "00045".
                    if (buffer.length() != 5) {
                        throw new UCPParserException("Invalid Length at position " + index);
                    }
                    lastEvent = UCPParserEvent.LENGTH_EVENT;
                    return lastEvent;
                } else if (lastEvent == UCPParserEvent.LENGTH_EVENT) {
                    // This field must be a single character, and only O or R are accepted.
                    if (buffer.length() != 1) {
                        throw new UCPParserException("Invalid Operation or Reply at position " + index);
                    }
                    switch (buffer.charAt(0)) {
                        case 'O':
                            lastEvent = UCPParserEvent.OPERATION_EVENT;
                            break;
                        case 'R':
                            lastEvent = UCPParserEvent.REPLY_EVENT;
                            break;
                        default:
                            throw new UCPParserException("Invalid Operation or Reply Code at position " + index);
                    }
                    return lastEvent;
                } else if (lastEvent == UCPParserEvent.OPERATION_EVENT || lastEvent == UCPParserEvent.REPLY_EVENT) {
                    // The operation type following O or R must be two characters, for example
                    // "51".
                    if (buffer.length() != 2) {
                        throw new UCPParserException("Invalid Operation Type at position " + index);
                    }
                    lastEvent = UCPParserEvent.OPERATION_TYPE_EVENT;
                    return lastEvent;
                } else if (lastEvent == UCPParserEvent.START_DATA_EVENT) {
                    // The first data field must be a single A or N, whether the header said O or
                    // R.
                    if (buffer.length() != 1) {
                        throw new UCPParserException("Invalid Ack at position " + index);
                    }
                    switch (buffer.charAt(0)) {
                        case 'A':
                            lastEvent = UCPParserEvent.REPLY_POSITIVE;
                            break;
                        case 'N':
                            lastEvent = UCPParserEvent.REPLY_NEGATIVE;
                            break;
                        default:
                            throw new UCPParserException("Invalid Ack Code at position " + index);
                    }
                    return lastEvent;
                } else if (lastEvent == UCPParserEvent.REPLY_POSITIVE || lastEvent == UCPParserEvent.ERROR_CODE) {
                    lastEvent = UCPParserEvent.SYSTEM_MESSAGE;
                    return lastEvent;
                } else if (lastEvent == UCPParserEvent.REPLY_NEGATIVE) {
                    // The error code must be exactly two characters, for example "02".
                    if (buffer.length() != 2) {
                        throw new UCPParserException("Invalid Error Code at position " + index);
                    }
                    lastEvent = UCPParserEvent.ERROR_CODE;
                    return lastEvent;
                } else {
                    // A '/' in any other state, such as after END_DATA or before STX, is rejected.
                    throw new UCPParserException("Invalid Byte at position " + index);
                }
            } else {
                // Reader.read returns a UTF-16 code unit or -1, so once -1 is excluded the cast
                // loses nothing.
                buffer.append((char) c);
            }
        }
    }

    /**
     * Returns the text of the field closed by the last event, valid only until the next
     * getNextEvent call clears it.
     */
    public String getLast() {
        return buffer.toString();
    }

}
