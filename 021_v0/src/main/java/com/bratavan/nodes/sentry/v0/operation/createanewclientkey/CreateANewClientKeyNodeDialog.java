/*
 * Builds the options dialog for the client-key request, with text fields for the organization and
 * project path values, a JSON editor for the request body and a combo box of response mappers.
 * Values pass through a private settings object. Loading reads the persisted settings into it and
 * then into the widgets. Saving copies the widgets back into it, validates it and writes it out.
 * Because validation runs during save, an empty field, a body that fails its schema or an empty
 * result format stops the save with an InvalidSettingsException.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewclientkey;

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
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * The node dialog of the "Create a new client key" node.
 */
class CreateANewClientKeyNodeDialog extends NodeDialogPane {

    /**
     * A staging buffer between the widgets and NodeSettings. It is a separate instance from the
     * model's settings, so the two share values only through the persisted settings.
     */
    private final CreateANewClientKeyNodeSettings nodeSettings = new CreateANewClientKeyNodeSettings();

	private JTextField organizationIdOrSlug;

	private JTextField projectIdOrSlug;

	private RTextScrollPane body;

	private JComboBox<ResponseMapper> resultFormat;

    CreateANewClientKeyNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out four rows on a three-column GridBag grid: an east-anchored label, an empty label,
     * and an input that takes all extra width (weightx 1, horizontal fill). The one constraints
     * object is reused, so each row resets gridx, weightx, fill and anchor; otherwise the previous
     * column's values would carry over.
     */
    private Component createOptionsPanel() {
    	JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c  = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column, so every input lands in the third column and
		// the inputs line up across rows.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
		panel.add(projectIdOrSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		projectIdOrSlug = new JTextField(30);
		panel.add(projectIdOrSlug, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Folding, JSON highlighting and anti-aliasing only affect editing. Only the plain text is
		// read back on save.
		RSyntaxTextArea bodyArea = new RSyntaxTextArea();
		bodyArea.setCodeFoldingEnabled(true);
		bodyArea.setSyntaxEditingStyle("text/json");
		bodyArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyArea);
		// The preferred size gives the editor its height. With horizontal fill it widens with the
		// dialog but keeps this height.
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);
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
		// The items are the shared MAPPERS instances, so the mapper returned by getResponseMapper
		// during loading is the same object found in this list.
		resultFormat = new JComboBox<>(CreateANewClientKeyNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    	// Copies every widget into the staging settings before validation, so validateSettings
    	// checks exactly what was entered.
    	nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    	nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
    	nodeSettings.body(body.getTextArea().getText());
    	// The cast holds because the combo box contains only ResponseMapper items. Only the
    	// mapper's identifier string is persisted.
    	nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Throws on the first failing field before anything is written, so invalid input leaves
        // the stored settings as they were.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Missing keys fall back to defaults, so a new node shows the example body and empty path
        // fields.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        body.getTextArea().setText(nodeSettings.body());
        // If the stored identifier matches none of MAPPERS, getResponseMapper throws and loading
        // the dialog fails.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
