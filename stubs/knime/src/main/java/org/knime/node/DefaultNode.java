/* Stand-in for the KNIME API (not KNIME's code): the description of a new-style node, built step by step. */
package org.knime.node;

import java.util.List;
import java.util.function.Consumer;

import org.knime.core.node.NodeFactory.NodeType;

public final class DefaultNode {

	private String name;

	private List<String> keywords = List.of();

	private RequirePorts ports;

	private DynamicPorts dynamicPorts;

	private final DefaultModel model = new DefaultModel();

	private DefaultNode() {
	}

	public static DefaultNode create() {
		return new DefaultNode();
	}

	public DefaultNode name(final String nodeName) {
		this.name = nodeName;
		return this;
	}

	/**
	 * This stub ignores the icon, both descriptions, the version and the node type, which KNIME's
	 * DefaultNode keeps for the node description.
	 */
	public DefaultNode icon(final String path) {
		return this;
	}

	public DefaultNode shortDescription(final String text) {
		return this;
	}

	public DefaultNode fullDescription(final String text) {
		return this;
	}

	public DefaultNode sinceVersion(final int major, final int minor, final int revision) {
		return this;
	}

	public DefaultNode ports(final Consumer<RequirePorts> definition) {
		ports = new RequirePorts();
		definition.accept(ports);
		return this;
	}

	public DefaultNode dynamicPorts(final Consumer<DynamicPorts> definition) {
		dynamicPorts = new DynamicPorts();
		definition.accept(dynamicPorts);
		return this;
	}

	public DefaultNode model(final Consumer<DefaultModel.RequireModel> definition) {
		definition.accept(model.new RequireModel());
		return this;
	}

	public DefaultNode nodeType(final NodeType type) {
		return this;
	}

	public DefaultNode keywords(final String... words) {
		this.keywords = List.of(words);
		return this;
	}

	public String getName() {
		return name;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	RequirePorts getPorts() {
		return ports;
	}

	DynamicPorts getDynamicPorts() {
		return dynamicPorts;
	}

	public DefaultModel getModel() {
		return model;
	}
}
