/*
 * Builds the node's "Options" tab and copies values between its widgets and a private
 * UpdateATeamNodeSettings instance. The tab has two identifier text fields, a JSON editor for the
 * request body and a result-format combo box. loadSettingsFrom fills the settings object from
 * stored settings and then pushes each value into its widget. saveSettingsTo pulls each widget
 * value back into the settings object and validates it before anything is written, so an
 * incomplete form cannot be saved. The combo box lists the same MAPPERS array that the settings
 * object later searches to resolve the stored format.
 */
package com.bratavan.nodes.sentry.v0.operation.updateateam;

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

/**
 * <code>NodeDialog</code> for the "UpdateATeam" Node.
 * Update a Team.
 */
class UpdateATeamNodeDialog extends NodeDialogPane {

	/**
	 * Staging area between the widgets and the NodeSettings objects; every load overwrites all
	 * four of its values.
	 */
	private final UpdateATeamNodeSettings nodeSettings = new UpdateATeamNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField teamIdOrSlug;

    private RTextScrollPane body;

	private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    UpdateATeamNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
    	// Each row places a right-aligned label in column 0, an empty spacer label in column 1 and
    	// the input in column 2. Only the input gets weightx 1 and horizontal fill, so it takes
    	// all extra width.
    	final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    	// One constraints object is reused for every cell, so every property a cell depends on has
    	// to be set again before that cell is added.
    	GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
    	c.gridx++;
    	c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
    	c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
    	this.organizationIdOrSlug = new JTextField(30);
    	panel.add(this.organizationIdOrSlug, c);
    	// gridx, weightx, fill and anchor are reset here because they still hold the previous
    	// row's input settings; without the reset the next label would stretch and shift.
    	c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton teamIdOrSlugLabel = new LabelButton("Team Id or Slug:");
		panel.add(teamIdOrSlugLabel, c);
    	c.gridx++;
    	c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
    	c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
    	this.teamIdOrSlug = new JTextField(30);
    	panel.add(this.teamIdOrSlug, c);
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
		// Editor with JSON highlighting and code folding, wrapped in a scroll pane sized 400 by
		// 300 so long bodies scroll inside the row.
		final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		bodyTextArea.setAntiAliasingEnabled(true);
		this.body = new RTextScrollPane(bodyTextArea);
		this.body.setPreferredSize(new Dimension(400, 300));
		panel.add(this.body, c);
    	c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton resultFormatLabel = new LabelButton("Result Format:");
		panel.add(resultFormatLabel, c);
    	c.gridx++;
    	c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
    	c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The items are the MAPPERS instances themselves, so the object that getResponseMapper
		// returns on load matches one of them and becomes the selection.
		this.resultFormat = new JComboBox<>(UpdateATeamNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);
    	c.gridy++;
    	return panel;
    }

	/**
	 * Empty hook that loadSettingsFrom calls after filling the widgets.
	 */
	@SuppressWarnings("unused")
	private void updateComponents() {
		
    }
    
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// All four widget values are copied in before validateSettings runs, so validation checks
		// the current form. On the first failure an InvalidSettingsException propagates and
		// nothing reaches the settings argument.
		this.nodeSettings.organizationIdOrSlug(this.organizationIdOrSlug.getText());
		this.nodeSettings.teamIdOrSlug(this.teamIdOrSlug.getText());
		this.nodeSettings.body(this.body.getTextArea().getText());
		// Only the mapper's identifier string is stored, not the mapper object.
		this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		// Missing keys fall back to defaults, so a new node shows empty identifier fields and the
		// example JSON body.
		this.nodeSettings.loadSettingsFrom(settings);
		this.organizationIdOrSlug.setText(this.nodeSettings.organizationIdOrSlug());
		this.teamIdOrSlug.setText(this.nodeSettings.teamIdOrSlug());
		this.body.getTextArea().setText(this.nodeSettings.body());
		// getResponseMapper throws NoSuchElementException if the stored identifier matches no
		// entry in MAPPERS.
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		updateComponents();
	}
	
}
