/*
 * Registers one validator under the LEGI settings key that accepts a value only if its trimmed
 * text is exactly four ASCII digits.
 */
package ch.torvitro.telepage.validator.impl;

import ch.torvitro.telepage.context.TelepageSettings;
import ch.torvitro.telepage.validator.IValidator;
import ch.torvitro.telepage.validator.ValidatorException;
import ch.torvitro.telepage.validator.ValidatorFactory;

public class TelepageValidatorFactory extends ValidatorFactory {

    public TelepageValidatorFactory() {
        factoryMap.put(TelepageSettings.SettingsKey.LEGI.getKey(), new LEGIValidator());
    }

    public class LEGIValidator implements IValidator {


        public LEGIValidator() {
        }

        @Override
        public void validate(Object value) throws ValidatorException {
            try {
                // Null or empty text passes unchecked, but whitespace-only text such as "  " trims
                // to "", fails parseInt, and is rejected.
                if (value != null && value.toString().length() > 0) {
                    String checkValue = value.toString().trim();
                    // parseInt throws on non-numeric text before the pattern is tried.
                    Integer.parseInt(checkValue);
                    // Four digits after trimming: "0042" passes, "12345" and "+123" fail.
                    if (!checkValue.matches("[0-9]{4}")) {
                        throw new ValidatorException("not a 4 digit number");
                    }
                }

            } catch (Exception e) {
                throw new ValidatorException("not a 4 digit number");
            }
        }
    }
}
