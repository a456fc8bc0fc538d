/*
 * Builds the options dialog for the create-project node as a four-row grid: two text fields, a
 * JSON editor for the request body, and a combo box of response mappers. The dialog keeps its own
 * settings object as a staging area. loadSettingsFrom fills that object from the stored settings
 * and copies each value into its widget. saveSettingsTo copies the widgets back, validates, and
 * only then writes. Because validation runs before writing, an empty field or a body that fails
 * the schema stops the dialog from being applied.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewproject;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateANewProjectNodeDialog extends NodeDialogPane {

	/**
	 * This instance belongs to the dialog and is separate from the model's. It only carries values
	 * between the widgets and the KNIME settings store.
	 */
	private final CreateANewProjectNodeSettings nodeSettings;

	private JTextField organizationIdOrSlug;

	private JTextField teamIdOrSlug;

	private RTextScrollPane body;

	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * The panel is built once here, so every widget field is non-null by the time the framework
	 * calls loadSettingsFrom or saveSettingsTo.
	 */
	CreateANewProjectNodeDialog() {
		nodeSettings = new CreateANewProjectNodeSettings();
		addTab("Options", createOptionsPanel());
		}

	/**
	 * Each row uses the same three columns: a right-aligned label at gridx 0, an empty spacer
	 * label at gridx 1, and the editor at gridx 2. Only the editor column has weightx 1 and
	 * horizontal fill, so only it widens with the dialog. The single constraints object is reused,
	 * so each row must reset gridx, weightx, fill and anchor before adding, or it inherits the
	 * previous editor's settings.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton teamLabel = new LabelButton("Team Id or Slug:");
		panel.add(teamLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.teamIdOrSlug = new JTextField(30);
		panel.add(teamIdOrSlug, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The editor gets JSON highlighting and code folding. It sits in a scroll pane with a
		// preferred size of 400 by 300, so a long body scrolls instead of stretching the grid row.
		final RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		textArea.setAntiAliasingEnabled(true);
		this.body = new RTextScrollPane(textArea);
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(this.body, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo box holds the very instances in the settings class's MAPPERS array. That lets
		// setSelectedItem in loadSettingsFrom match the object that getResponseMapper returns.
		resultFormat = new JComboBox<>(CreateANewProjectNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
		}

	/**
	 * Empty hook called at the end of loading; no widget currently enables or disables another.
	 */
	private void updateComponents() {
		}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// All four widgets are copied before validating, so validation sees the current edits. If
		// validation throws, nothing reaches the settings store.
		nodeSettings.organizationIdOrSlug(this.organizationIdOrSlug.getText());
		nodeSettings.teamIdOrSlug(this.teamIdOrSlug.getText());
		nodeSettings.body(this.body.getTextArea().getText());
		// The cast assumes an item is selected. Only the mapper's identifier string is stored, not
		// the mapper itself.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
		}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		// Loading into the settings object first means missing keys take its defaults before the
		// widgets are filled.
		nodeSettings.loadSettingsFrom(settings);
		this.organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		this.teamIdOrSlug.setText(nodeSettings.teamIdOrSlug());
		this.body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper throws if the stored identifier matches none of the mappers, and then
		// the dialog cannot open.
		this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
		}

	}
