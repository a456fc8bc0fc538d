/*
 * Describes a KNIME node that uploads a document for translation, built from one shared
 * DefaultNode definition. Dialog settings come from TranslateDocumentNodeParameters, and configure
 * and execute are handed to the shared HttpRequestNodeModel, so this factory only wires the parts
 * together. The node takes configuration data on its input, writes the response as a table, and
 * passes the same configuration through a second output port so several request nodes can be
 * chained in sequence.
 */
package com.bratavan.nodes.deepl.v2.operation.translatedocument;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the Translate Document node.
 */
public final class TranslateDocumentNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class is loaded and shared by every factory instance. The keywords hold
	 * the API operation id and the HTTP method and path, so a search for either finds this node.
	 * The ports are declared in order: configuration input, result table, then configuration
	 * passthrough output.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Translate Document")
			.icon("../../node.png")
			.shortDescription("Upload and Translate a Document")
			.fullDescription("\t\t\t<p>This call uploads a document and queues it for translation.\n"
				+ "The call returns once the upload is complete, returning a document ID and key which can be used to\n"
				+ "<a href=\"https://www.deepl.com/docs-api/documents/get-document-status\">query the translation status</a>\n"
				+ "and to <a href=\"https://www.deepl.com/docs-api/documents/download-document\">download the translated document</a> once translation is complete.</p>\n"
				+ "<p>Because the request includes a file upload, it must be an HTTP POST request with content type <tt>multipart/form-data</tt>.</p>\n"
				+ "<p>Please be aware that the uploaded document is automatically removed from the server once the translated document has been downloaded.\n"
				+ "You have to upload the document again in order to restart the translation.</p>\n"
				+ "<p>The maximum upload limit for documents is <a href=\"https://support.deepl.com/hc/articles/360020582359-Document-formats\">available here</a>\n"
				+ "and may vary based on API plan and document type.</p>\n"
				+ "<p>You may specify the glossary to use for the document translation using the <tt>glossary_id</tt> parameter.\n"
				+ "<b>Important:</b> This requires the <tt>source_lang</tt> parameter to be set and the language pair of the glossary has to match the language pair of the request.</p>\n")
			.sinceVersion(5, 9, 0)
			.ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))
			.model(model -> model
				.parametersClass(TranslateDocumentNodeParameters.class)
				.configure(HttpRequestNodeModel::configure)
				.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("translateDocument", "POST /v2/document");

	/**
	 * Creates a new instance of {@link TranslateDocumentNodeFactory}.
	 */
	public TranslateDocumentNodeFactory() {
		// Hands the shared static definition to DefaultNodeFactory; no per-instance state is
		// created here.
		super(NODE);
	}
}
