/*
 * Declares the Add Attachments node, which takes a required configuration input, produces a result
 * table and passes the configuration through unchanged on a second output for chaining. All
 * request work is delegated to the shared configure and execute methods of HttpRequestNodeModel.
 * The request itself is described by AddAttachmentsNodeParameters through getRequestParams. The
 * keywords list both the operation name and the endpoint path.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addattachments;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>Add attachments to PDF</p>
 *
 * <p> This endpoint adds attachments to a PDF. Input:PDF, Output:PDF Type:MISO </p>
 *
 * <p>Endpoint:
 * <ul>
 * <li>POST /api/v1/misc/add-attachments</li>
 * </ul>
 */
@SuppressWarnings("restriction")
public final class AddAttachmentsNodeFactory extends DefaultNodeFactory {

	//@formatter:off
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Add Attachments")
		.icon("../../node.png")
		.shortDescription("Add attachments to PDF")
		.fullDescription("This endpoint adds attachments to a PDF. Input:PDF, Output:PDF Type:MISO\n")
		.sinceVersion(5, 7, 0)
		.ports(ports -> ports
			.addInputPort("Configuration Input",
				"Configuration data.",
				ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected "
					+ "<b>Result Format</b>.")
			.addOutputPort("Configuration Output",
				"Configuration data (this is the same as the input port; it is provided as passthrough "
					+ "for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE))
		.model(model -> model
			.parametersClass(AddAttachmentsNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords(new String[] { "addAttachments", "POST /api/v1/misc/add-attachments" });
	//@formatter:on

	/**
	 * Constructs the {@link NodeFactory} for the AddAttachments node.
	 */
	public AddAttachmentsNodeFactory() {
		// The node definition is built once in the static NODE field and shared by every factory
		// instance.
		super(NODE);
	}
}
