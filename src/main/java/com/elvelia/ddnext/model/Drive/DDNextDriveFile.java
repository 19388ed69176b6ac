/*
 * Serializes a list of importable objects to JSON with a version number, appends a checksum line,
 * and writes the text through DDNextDrive. fromJson splits that text apart again, verifies the
 * checksum and deserializes it. A mismatch is reported through an error string on an otherwise
 * empty instance rather than by an exception. A second checksum variant is tried so that the two
 * kinds of mismatch get different messages.
 */
package com.elvelia.ddnext.model.Drive;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.elvelia.ddnext.controllers.DDNextDrive;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class DDNextDriveFile {
    private int dbVersion;
    private List<DDNextDriveImport> objects;
    private String error = "";
    private static final String keyDeliminator = "#key=";

    public DDNextDriveFile() {
    }

    /**
     * Stamps dbVersion as 34 for files being written; the no-argument constructor leaves it at 0
     * for Jackson to fill from the file.
     */
    public DDNextDriveFile(List<DDNextDriveImport> objects) {
        dbVersion = 34;
        this.objects = objects;
    }

    @JsonIgnore
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @JsonIgnore
    public boolean writeFile(DDNextDrive drive, String filename) {
        // Indented output and the omission of null fields shape the text. The checksum is computed
        // from that exact text, then appended after a newline and the #key= marker.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        try {
            String results = objectMapper.writeValueAsString(this);
            String checksum = generateCheckSum(results);
            results += "\n" + keyDeliminator + checksum;
            return drive.createFile(filename, results);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Strips all whitespace before hashing, so indentation and the trim in fromJson do not change
     * the result. The String hash is widened to long, shifted left one bit, XORed with a fixed
     * mask, shifted back arithmetically and inverted. The low 32 bits are returned as unsigned
     * hex.
     */
    private static String generateCheckSum(String jsonText) {
        jsonText = jsonText.replaceAll("\\s","");
        long final_result = jsonText.hashCode();

        final_result = final_result << 1;
        final_result = final_result ^ 0xAAAAAAAA;
        final_result = (final_result >> 1);
        final_result = ~final_result;
        return Integer.toHexString((int)final_result);
    }

    /**
     * Uses the same steps as generateCheckSum but with two-bit shifts, so it yields a different
     * value for the same text.
     */
    private static String generatePaidCheckSum(String jsonText) {
        jsonText = jsonText.replaceAll("\\s","");
        long final_result = jsonText.hashCode();

        final_result = final_result << 2;
        final_result = final_result ^ 0xAAAAAAAA;
        final_result = (final_result >> 2);
        final_result = ~final_result;
        return Integer.toHexString((int)final_result);
    }


    @JsonIgnore
    public static DDNextDriveFile fromJson(String json) {
        ObjectMapper objectMapper = new ObjectMapper();
        // Splitting on the marker must give exactly two parts; text without the marker, or with it
        // appearing more than once, returns null.
        List<String> check = Arrays.asList(json.split(keyDeliminator));
        if(check.size() != 2)
            return null;
        String jsonText = check.get(0).trim();
        String checksum = check.get(1).trim();
        String genCheckSum = generateCheckSum(jsonText);
        // On a mismatch the second variant is checked only to choose the error message. In both
        // cases the returned instance has no objects, so callers must check getError.
        if(!checksum.equals(genCheckSum)) {
            genCheckSum = generatePaidCheckSum(jsonText);
            DDNextDriveFile output = new DDNextDriveFile();
            if(checksum.equals(genCheckSum))
                output.setError("This is a file generated from Squire -Pro. This file is not supported in the free version.");
            else
                output.setError("The file may have been tampered with. Please make sure the file is valid.");
            return output;
        }
        DDNextDriveFile driveFile = null;
        try {
            // Jackson resolves each element of objects through the type names declared on
            // DDNextDriveImport; a parse failure is printed and null is returned.
            driveFile = objectMapper.readValue(jsonText, DDNextDriveFile.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return driveFile;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }

    public List<DDNextDriveImport> getObjects() {
        return objects;
    }

    public void setObjects(List<DDNextDriveImport> objects) {
        this.objects = objects;
    }
}
