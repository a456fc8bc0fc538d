/*
 * Declares a KNIME node that updates a tag with one PATCH request. It builds a single node
 * description once and hands it to the default factory. The description links a configuration
 * input port to a result table and to a configuration passthrough output. It binds the dialog to
 * UpdateTagNodeParameters and delegates configure and execute to HttpRequestNodeModel.
 */
package com.bratavan.nodes.klaviyo.operation.updatetag;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class UpdateTagNodeFactory extends DefaultNodeFactory {
	/**
	 * Built once when the class loads and shared by every factory instance; the keywords pair the
	 * operation id with its HTTP method and path.
	 */
	@SuppressWarnings("java:S1192")
	private static final DefaultNode NODE =
			DefaultNode.create()
					.name("Update Tag")
					.icon("../../node.png")
					.shortDescription("Update Tag")
					.fullDescription("""
							\t\t\t<p>Update the tag with the given tag ID.</p>
							<p>Only a tag's <tt>name</tt> can be changed. A tag cannot be moved from one tag group to another.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
							<p><b>Scopes:</b>
							<tt>tags:read</tt>
							<tt>tags:write</tt></p>
							<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_tag.json">OpenAPI Spec</a></p>
							""")
					.sinceVersion(5, 9, 0)
					.ports(p -> p
							.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
							.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
							.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
					)
					.model(m -> m
							.parametersClass(UpdateTagNodeParameters.class)
							.configure(HttpRequestNodeModel::configure)
							.execute(HttpRequestNodeModel::execute)
					)
					.nodeType(NodeFactory.NodeType.Other)
					.keywords(new String[]{"update_tag", "PATCH /api/tags/{id}"});

	/**
	 * Takes no arguments and only forwards the static description, so any change to the node's
	 * ports or behaviour belongs in NODE.
	 */
	public UpdateTagNodeFactory() {
		super(NODE);
	}
}
