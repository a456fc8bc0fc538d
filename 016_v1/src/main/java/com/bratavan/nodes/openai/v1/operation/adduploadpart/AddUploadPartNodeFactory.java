/*
 * Declares a node that adds one part to an existing upload by sending a POST to the upload parts
 * endpoint, with the upload id placed into the path. The node has one configuration input, a
 * result table and a configuration output that passes the input through for chaining. Configure
 * and execute are delegated to the shared HttpRequestNodeModel, which receives the method and path
 * template. The settings come from AddUploadPartNodeParameters, which sends the part as a
 * multipart file.
 */
package com.bratavan.nodes.openai.v1.operation.adduploadpart;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class AddUploadPartNodeFactory  extends DefaultNodeFactory {

	/**
	 * Built once at class load and shared by every factory instance; the keywords list the
	 * operation name and its method plus path for search.
	 */
	private static final DefaultNode NODE = DefaultNode //
			.create() //
			.name("Add Upload Part") //
			.icon("../../node.png") //
			.shortDescription("Add upload part") //
			.fullDescription("""
						<p>Adds a <a href="https://platform.openai.com/docs/api-reference/uploads/part-object">Part</a> to an <a href="https://platform.openai.com/docs/api-reference/uploads/object">Upload</a> object. A Part represents a chunk of bytes from the file you are trying to upload.</p>
			<p>Each Part can be at most 64 MB, and you can add Parts until you hit the Upload maximum of 8 GB.</p>
			<p>It is possible to add multiple Parts in parallel. You can decide the intended order of the Parts when you <a href="https://platform.openai.com/docs/api-reference/uploads/complete">complete the Upload</a>.</p>
			""") //
			.ports(p -> p //
					.addInputPort("Configuration Input", "Configuration data.",
							ConfigPortObject.TYPE) //
					.addOutputTable("Result",
							"Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE) //
			) //
			.model(model -> model //
					.parametersClass(AddUploadPartNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel.buildExecute("POST",
							"/uploads/{upload_id}/parts"))) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords(new String[]{"addUploadPart", "POST /uploads/{upload_id}/parts"});

	public AddUploadPartNodeFactory() {
		// Passes the prebuilt node to DefaultNodeFactory; no per-instance state is created.
		super(NODE);
	}

	
}
