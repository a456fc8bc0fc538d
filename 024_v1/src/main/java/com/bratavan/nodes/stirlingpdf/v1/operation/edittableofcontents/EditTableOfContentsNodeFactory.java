package com.bratavan.nodes.stirlingpdf.v1.operation.edittableofcontents;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <code>NodeFactory</code> for the "EditTableOfContents" Node.
 * 
 * Add or edit bookmarks/table of contents in a PDF document.
 *
 */
@SuppressWarnings("restriction")
public final class EditTableOfContentsNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once and shared by every factory instance. The keywords hold the operation id and the
	 * HTTP method with path, so the node can be found by endpoint.
	 */
	private static final DefaultNode NODE = //

			DefaultNode.create() //
					.name("Edit Table of Contents")
					.icon("../../node.png")
					.shortDescription("Edit Table of Contents") //
			        .fullDescription("Add or edit bookmarks/table of contents in a PDF document.\n")
                    .sinceVersion(5, 7, 0) //
			        .ports(ports ->ports //
					    .addInputPort("Configuration Input", 
					    		"Configuration data.", 
					    		ConfigPortObject.TYPE) //
						.addOutputTable("Result", 
								"Result of the request depending on the selected <b>Result Format</b>.") //
					    .addOutputPort("Configuration Output",
						    	"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
					    		ConfigPortObject.TYPE)) //
                    .model(model -> model //
			            .parametersClass(EditTableOfContentsNodeParameters.class) //
					    .configure(HttpRequestNodeModel::configure) //
					    .execute(HttpRequestNodeModel::execute)) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords(//
					    	"editTableOfContents",
					    	"POST /api/v1/general/edit-table-of-contents");

	/**
	 * The constructor of the node factory is invoked during registration. The node
	 * factory is not to be used in any other context and should not be invoked by
	 * clients.
	 */
	public EditTableOfContentsNodeFactory() {
		// Invoked only during registration; it passes the shared description to the default
		// factory.
		super(NODE);
	}

}
