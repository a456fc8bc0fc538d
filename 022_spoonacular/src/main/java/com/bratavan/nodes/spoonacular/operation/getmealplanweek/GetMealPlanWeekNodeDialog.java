/*
 * Builds the node's Options tab and copies values between its widgets and a
 * GetMealPlanWeekNodeSettings object. Each of the four rows puts a right-aligned label in column
 * 0, an empty label in column 1 and an editor in column 2, and only the editor takes extra width.
 * loadSettingsFrom fills the settings object from the stored node settings and then pushes its
 * values into the widgets. saveSettingsTo goes the other way: it reads the widgets into the
 * settings object, validates it, and only then writes it out.
 */
package com.bratavan.nodes.spoonacular.operation.getmealplanweek;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetMealPlanWeekNodeDialog extends NodeDialogPane {

	/**
	 * Staging object between the widgets and the framework's settings. Because it is validated
	 * before writing, a dialog with a required field left blank cannot be saved.
	 */
	private final GetMealPlanWeekNodeSettings nodeSettings;

	private JTextField username;
	private JTextField startDate;
	private JTextField hash;

	private JComboBox<ResponseMapper> resultFormat;

	GetMealPlanWeekNodeDialog() {
		nodeSettings = new GetMealPlanWeekNodeSettings();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell, and its values carry over to the next
		// add. That is why each row resets gridx, weightx, fill and anchor before placing its
		// label.
		final GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;

// create username line
		c.gridx = 0;
// disable weight
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton usernameLabel = new LabelButton("Username:");
		panel.add(usernameLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Empty filler label in column 1, so that every row keeps the same three-column grid.
		panel.add(new JLabel(""), c);
		c.gridx++;
// enable weight
		c.weightx = 1;
		// Weight 1 with horizontal fill makes the text field take all spare width, while the
		// weight-0 labels keep their natural size.
		c.fill = GridBagConstraints.HORIZONTAL;
		username = new JTextField(30);
		panel.add(username, c);

// create startDate line
		c.gridy++;
		c.gridx = 0;
// disable weight
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton startDateLabel = new LabelButton("Start Date:");
		panel.add(startDateLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
// enable weight
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		startDate = new JTextField(30);
		panel.add(startDate, c);

// create hash line
		c.gridy++;
		c.gridx = 0;
// disable weight
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton hashLabel = new LabelButton("Hash:");
		panel.add(hashLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
// enable weight
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		hash = new JTextField(30);
		panel.add(hash, c);

// create resultFormat line
		c.gridy++;
		c.gridx = 0;
// disable weight
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
// enable weight
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Offers the same MAPPERS array the settings class uses to resolve identifiers. The
		// renderer from ResponseMapper draws each entry.
		resultFormat = new JComboBox<ResponseMapper>(GetMealPlanWeekNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}


	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings)
		throws InvalidSettingsException {
		nodeSettings.username(username.getText());
		nodeSettings.startDate(startDate.getText());
		nodeSettings.hash(hash.getText());
		// Stores only the selected mapper's identifier string. getResponseMapper turns it back
		// into a mapper later.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Throws InvalidSettingsException naming the first blank required field, so nothing is
		// written to settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings,
		final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		username.setText(nodeSettings.username());
		startDate.setText(nodeSettings.startDate());
		hash.setText(nodeSettings.hash());
		// Selects the mapper whose identifier matches the loaded result format. When no mapper
		// matches, getResponseMapper throws NoSuchElementException.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
