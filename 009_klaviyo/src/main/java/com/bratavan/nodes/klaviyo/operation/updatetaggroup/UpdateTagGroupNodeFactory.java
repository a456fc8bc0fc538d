/*
 * Declares a KNIME node that updates a tag group with one PATCH request. It builds a single node
 * description once and passes it to the default factory. The node takes configuration on its input
 * port and emits a result table plus the same configuration for chaining. Its dialog is bound to
 * UpdateTagGroupNodeParameters, and configure and execute are delegated to HttpRequestNodeModel.
 */
package com.bratavan.nodes.klaviyo.operation.updatetaggroup;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class UpdateTagGroupNodeFactory extends DefaultNodeFactory {
	/**
	 * Created once per class load and reused by every factory instance; the keywords list the
	 * operation id together with the HTTP method and path.
	 */
	@SuppressWarnings("java:S1192")
	private static final DefaultNode NODE =
			DefaultNode.create()
					.name("Update Tag Group")
					.icon("../../node.png")
					.shortDescription("Update Tag Group")
					.fullDescription("""
							\t\t\t<p>Update the tag group with the given tag group ID.</p>
							<p>Only a tag group's <tt>name</tt> can be changed. A tag group's <tt>exclusive</tt> or <tt>default</tt> value cannot be changed.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
							<p><b>Scopes:</b>
							<tt>tags:read</tt>
							<tt>tags:write</tt></p>
							<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_tag_group.json">OpenAPI Spec</a></p>
							""")
					.sinceVersion(5, 9, 0)
					.ports(p -> p
							.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
							.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
							.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
					)
					.model(m -> m
							.parametersClass(UpdateTagGroupNodeParameters.class)
							.configure(HttpRequestNodeModel::configure)
							.execute(HttpRequestNodeModel::execute)
					)
					.nodeType(NodeFactory.NodeType.Other)
					.keywords(new String[]{"update_tag_group", "PATCH /api/tag-groups/{id}"});

	/**
	 * Passes only the shared static description, so edits to ports, texts or model wiring go into
	 * NODE rather than here.
	 */
	public UpdateTagGroupNodeFactory() {
		super(NODE);
	}
}
