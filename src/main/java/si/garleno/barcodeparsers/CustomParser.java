/*
 * Splits a scanned barcode string into named fields by trying registered regex patterns in the
 * order they were added. Parse first strips a three-character prefix when the input starts with
 * "]". For each pattern it then consumes the input front to back, giving each leading match to the
 * next column name. The first pattern whose matches use up the whole input and fill exactly as
 * many fields as it has names wins, and a trailing delimiter shared by most fields is then
 * stripped from the values. Each failing pattern leaves an error entry keyed by its pattern
 * string.
 */
package si.garleno.barcodeparsers;

import androidx.core.util.Pair;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import si.garleno.domain.CustomBarcode;

public class CustomParser {

    /**
     * Each entry pairs a regex with its ordered column names.
     */
    private List<Pair<String, LinkedList<String>>> knownPatterns;

    public CustomParser(){
        knownPatterns = new LinkedList<>();
   }

    /**
     * If no pattern fits, content is set to null and remnants hold the input after prefix
     * stripping, because every failed attempt restores it. Errors from earlier patterns stay in
     * the result even when a later pattern succeeds.
     */
    public CustomBarcode Parse( String input){
        CustomBarcode barCodeContentList = new CustomBarcode();
        barCodeContentList.set_content(new HashMap<>());

        //remove first 3 chars
        if(input.startsWith("]")){
            // An input starting with "]" must be at least three characters long.
            input = input.substring(3);
        }
        // Saved so that each pattern starts from the same text after a failed attempt.
        String tempInput = input;
        for(int n = 0; n < knownPatterns.size(); n++){

            String currPattern = knownPatterns.get(n).first;
            int currPatternColumnsCount = knownPatterns.get(n).second.size();
            Pattern pattern = Pattern.compile(currPattern);

            // The matcher scans the text as it was before this pattern's loop, while input shrinks
            // below.
            Matcher matcher = pattern.matcher(input);
            int i = 0;
            if (matcher.find()) {
                do {
                    // A match counts only when its text is the prefix of what remains, and other
                    // matches are skipped. For example, pattern [^;]+;? with columns a,b,c on
                    // "AB;CD;EF" gives a="AB;", b="CD;", c="EF".
                    if(input.indexOf(matcher.group(0)) == 0 && !matcher.group(0).isEmpty()){

                        if(currPatternColumnsCount <= i){
                            barCodeContentList.get_missmatchedErrors().put(currPattern, "More parts matched than fields provided");
                            break;
                        }
                        barCodeContentList.get_content().put(knownPatterns.get(n).second.get(i), matcher.group(0));
                        // Only the leading occurrence is removed. For example,
                        // "1212" with match "12" leaves "12".
                        input = input.substring(matcher.group(0).length());
                        i++;
                    }
                }while(matcher.find());
            }

            if(input.isEmpty()){
                // This counts distinct keys, so duplicated column names overwrite each other and
                // make the count fall short.
                if(barCodeContentList.get_content().size() == currPatternColumnsCount){
                    return CheckForDelimiterAndRemoveIt(barCodeContentList, currPatternColumnsCount);
                }
                else{
                    barCodeContentList.get_missmatchedErrors().put(currPattern, String.format("Parts matched in input string not equal to the fields provided. Matched %s parts - Provided %s", barCodeContentList.get_content().size(), currPatternColumnsCount));
                    input = tempInput;
                    barCodeContentList.get_content().clear();
                }

            }else{
                barCodeContentList.get_missmatchedErrors().put(currPattern, String.format("Could not match every part of input string. Input should matched completely. Remnant string: %s", input));
                input = tempInput;
                barCodeContentList.get_content().clear();
            }
        }
        barCodeContentList.set_content(null);
        barCodeContentList.set_remnants(input);
        return barCodeContentList;
    }

    public void AddPattern(String regEx, String columns){
        // Column names are split on commas without trimming, so "a, b" gives " b" as the second
        // name.
        knownPatterns.add(new Pair<String, LinkedList<String>>(regEx, new LinkedList<String>(Arrays.asList(columns.split(",")))) );
    }

    private CustomBarcode CheckForDelimiterAndRemoveIt(CustomBarcode barCodeContentList, Integer columnsCount){
        if(columnsCount > 1){
            HashMap<String, Integer> charDelim = new HashMap<String, Integer>();
            for(String currField : barCodeContentList.get_content().keySet()){
                String currFieldValue = barCodeContentList.get_content().get(currField);
                // Counts the last character of each value. Values are never empty because Parse
                // skips empty matches.
                String currDelimiter = currFieldValue.substring(currFieldValue.length() - 1);
                if(!charDelim.containsKey(currDelimiter)){
                    charDelim.put(currFieldValue.substring(currFieldValue.length() - 1), 1);
                }
                else{
                    charDelim.put(currFieldValue.substring(currFieldValue.length() - 1), charDelim.get(currDelimiter) + 1); //#increase by 1

                }
            }
            String maxOccuranceDelimiter = "";
            Integer maxOccurance = 0;
            for(String currDelimiterOccurance : charDelim.keySet()){
                // A higher count always wins. On a tie, only a non-alphanumeric character replaces
                // the current choice, so the result can depend on HashMap iteration order.
                if(charDelim.get(currDelimiterOccurance) >= maxOccurance){
                    if(charDelim.get(currDelimiterOccurance) == maxOccurance){
                        if(!currDelimiterOccurance.matches("[A-Za-z0-9]+")){
                            maxOccurance = charDelim.get(currDelimiterOccurance);
                            maxOccuranceDelimiter = currDelimiterOccurance;
                        }
                    }
                    else{
                        maxOccurance = charDelim.get(currDelimiterOccurance);
                        maxOccuranceDelimiter = currDelimiterOccurance;
                    }
                }
            }
            // In the example above, ";" ends two of the three values, and 2 equals columnsCount -
            // 1, so ";" is taken as the delimiter.
            if( maxOccurance == columnsCount - 1 || maxOccurance == columnsCount ){
                //Bingo, we have a delimiter
                for(String currField : barCodeContentList.get_content().keySet()){
                    // replace removes every occurrence inside a value, not only the trailing one,
                    // which gives AB, CD and EF in the example.
                    barCodeContentList.get_content().put(currField ,barCodeContentList.get_content().get(currField).replace(maxOccuranceDelimiter, ""));
                }
            }
        }
        return barCodeContentList;
    }


}
