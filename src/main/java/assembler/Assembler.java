package assembler;

import common.Word;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Scanner;

import runtime.AssemblyManager;

/**
 * Runs two passes: the first writes the intermediate file and fills the symbol table, the second
 * resolves labels into the object file.
 */
public class Assembler {

	public static void assemble(AssemblyManager manager) throws FileNotFoundException, AssemblerException {
		// Create the symbol table
		SymbolTable symtab = new SymbolTable();

		// Open the source and intermediate files
		Scanner sourceScanner = new Scanner(manager.getSourceFile());
		PrintStream interStream;
		try {
			interStream = new PrintStream(manager.getIntermediateFile());
		}
		catch (FileNotFoundException e) {
			sourceScanner.close();
			throw e;
		}

		// Do the first pass
		FirstPass first = new FirstPass(sourceScanner, interStream, symtab);
		Word entrypoint;

		try {
			// entrypoint is assigned only here; the catch always rethrows, so it is set for the
			// second pass.
			entrypoint = first.carryout();
		}
		catch (AssemblerException e) {
			sourceScanner.close();
			interStream.close();
			// remove broken files
			manager.getIntermediateFile().delete();
			manager.updateFileTimes();
			throw e;
		}

		// Close the source and intermediate files
		sourceScanner.close();
		interStream.close();

		// Open the intermediate and object files
		Scanner interScanner = new Scanner(manager.getIntermediateFile());
		PrintStream objectStream = new PrintStream(manager.getObjectFile());

		// Do the second pass
		SecondPass second = new SecondPass(interScanner, objectStream, symtab, entrypoint);

		try {
			second.carryout();
		}
		catch(AssemblerException e) {
			interScanner.close();
			// remove broken files
			manager.getIntermediateFile().delete();
			objectStream.close();
			manager.getObjectFile().delete();
			manager.updateFileTimes();
			throw e;
		}
		// close other files
		interScanner.close();
		// The intermediate file is deleted on success as well, leaving only the object file.
		manager.getIntermediateFile().delete();
		objectStream.close();
		manager.updateFileTimes();
	}

}
