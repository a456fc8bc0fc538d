/*
 * Builds the Swing options tab for the law-search node and copies values between its widgets and a
 * LawsSearchListNodeSettings instance. Each optional parameter row has a checkbox that enables its
 * input field, and clicking the row's label also toggles that checkbox. updateComponents keeps the
 * enabled states in step with the checkboxes and limits the result-format list to mappers that
 * support the chosen response type. loadSettingsFrom fills the widgets and then calls
 * updateComponents. saveSettingsTo reads the widgets back, validates the values and writes the
 * settings.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawssearchlist;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "LawsSearchList" Node.
 * Search Laws
 *
 */
class LawsSearchListNodeDialog extends NodeDialogPane {

	/**
	 * Load and save share this settings object. Each call overwrites every field, so no value from
	 * an earlier call is carried over.
	 */
	private final LawsSearchListNodeSettings nodeSettings = new LawsSearchListNodeSettings();

	private JTextField text;
	private JTextField facetModelName;
	/**
	 * Each *Enabled checkbox decides whether its value is sent, because the model adds the
	 * matching query parameter only when the saved flag is true.
	 */
	private JCheckBox facetModelNameEnabled;
	private JTextField bookCode;
	private JCheckBox bookCodeEnabled;
	private JSpinner page;
	private JCheckBox pageEnabled;
	private JSpinner pageSize;
	private JCheckBox pageSizeEnabled;
	private JComboBox<String> responseType;
	private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node. The dialog created here will show
     * up when double clicking on a node in KNIME Analytics Platform.
     */
    LawsSearchListNodeDialog() {
    	addTab("Options", createOptionsPanel());
    }

	/**
	 * Lays out one row per parameter in a three-column grid. The columns are a right-aligned
	 * label, then a checkbox or an empty placeholder, then the input. Only the input has weightx
	 * 1, so it takes the spare width. The same constraints object is reused, which is why each row
	 * resets gridx, weightx, fill and anchor before it adds its label.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton textLabel = new LabelButton("Text:");
		panel.add(textLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// This empty placeholder keeps the Text field in the third column, lined up with the
		// optional rows that have a checkbox here.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		text = new JTextField(30);
		panel.add(text, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton facetModelNameLabel = new LabelButton("Facet Model Name:");
		panel.add(facetModelNameLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		facetModelNameEnabled = new JCheckBox();
		facetModelNameEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox. setSelected fires no ActionEvent, so
		// updateComponents has to be called directly.
		facetModelNameLabel.addActionListener(e -> {
			facetModelNameEnabled.setSelected(!facetModelNameEnabled.isSelected());
			updateComponents();
		});
		panel.add(facetModelNameEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		facetModelName = new JTextField(30);
		panel.add(facetModelName, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton bookCodeLabel = new LabelButton("Book Code:");
		panel.add(bookCodeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		bookCodeEnabled = new JCheckBox();
		bookCodeEnabled.addActionListener(e -> updateComponents());
		bookCodeLabel.addActionListener(e -> {
			bookCodeEnabled.setSelected(!bookCodeEnabled.isSelected());
			updateComponents();
		});
		panel.add(bookCodeEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		bookCode = new JTextField(30);
		panel.add(bookCode, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton pageLabel = new LabelButton("Page:");
		panel.add(pageLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		pageEnabled = new JCheckBox();
		pageEnabled.addActionListener(e -> updateComponents());
		pageLabel.addActionListener(e -> {
			pageEnabled.setSelected(!pageEnabled.isSelected());
			updateComponents();
		});
		panel.add(pageEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The settings give null minimum and maximum, which leaves the spinner unbounded. It steps
		// by 1 and starts at PAGE_DEFAULT_VALUE, which is 0.
		page = new JSpinner(
				new SpinnerNumberModel(LawsSearchListNodeSettings.PAGE_DEFAULT_VALUE,
				LawsSearchListNodeSettings.PAGE_MINIMUM_VALUE,
				LawsSearchListNodeSettings.PAGE_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(page, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton pageSizeLabel = new LabelButton("Page Size:");
		panel.add(pageSizeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		pageSizeEnabled = new JCheckBox();
		pageSizeEnabled.addActionListener(e -> updateComponents());
		pageSizeLabel.addActionListener(e -> {
			pageSizeEnabled.setSelected(!pageSizeEnabled.isSelected());
			updateComponents();
		});
		panel.add(pageSizeEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pageSize = new JSpinner(
				new SpinnerNumberModel(LawsSearchListNodeSettings.PAGE_SIZE_DEFAULT_VALUE,
				LawsSearchListNodeSettings.PAGE_SIZE_MINIMUM_VALUE,
				LawsSearchListNodeSettings.PAGE_SIZE_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(pageSize, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel("Response Type:"), c);
		c.gridx++;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		responseType = new JComboBox<>(LawsSearchListNodeSettings.RESPONSE_TYPE_VALUES);
		// Changing the response type refilters the result-format list through updateComponents.
		responseType.addActionListener(e -> updateComponents());
		panel.add(responseType, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(LawsSearchListNodeSettings.MAPPERS);
		// The combo box holds ResponseMapper objects rather than strings, so a custom renderer
		// draws the entries.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
	}

	/**
	 * Applies each checkbox state to its input, then rebuilds the result-format list for the
	 * selected response type.
	 */
	private void updateComponents() {
		facetModelName.setEnabled(facetModelNameEnabled.isSelected());
		bookCode.setEnabled(bookCodeEnabled.isSelected());
		page.setEnabled(pageEnabled.isSelected());
		pageSize.setEnabled(pageSizeEnabled.isSelected());
		// The current selection is captured first because removeAllItems clears it.
		final Object previousSelection = resultFormat.getSelectedItem();
		resultFormat.removeAllItems();
		for (ResponseMapper mapper : LawsSearchListNodeSettings.MAPPERS) {
			// Keeps only mappers whose supportsResponseType accepts the chosen MIME type. For
			// example, with application/xml selected, mappers that reject it drop out of the list.
			if (mapper.supportsResponseType((String)responseType.getSelectedItem())) {
				resultFormat.addItem(mapper);
			}
		}
		// Restores the old mapper only if it is still in the list. Otherwise the first mapper
		// added, which the combo model selects automatically, stays selected.
		resultFormat.setSelectedItem(previousSelection);
	}

	/** {@inheritDoc} */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings)
			throws InvalidSettingsException {
		nodeSettings.text(text.getText());
		nodeSettings.facetModelName(facetModelName.getText());
		nodeSettings.facetModelNameEnabled(facetModelNameEnabled.isSelected());
		nodeSettings.bookCode(bookCode.getText());
		nodeSettings.bookCodeEnabled(bookCodeEnabled.isSelected());
		nodeSettings.page((Integer)page.getValue());
		nodeSettings.pageEnabled(pageEnabled.isSelected());
		nodeSettings.pageSize((Integer)pageSize.getValue());
		nodeSettings.pageSizeEnabled(pageSizeEnabled.isSelected());
		nodeSettings.responseType((String)responseType.getSelectedItem());
		// Only the mapper's identifier is stored, and getResponseMapper in the settings resolves
		// it back to the mapper object.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an empty Text throws InvalidSettingsException and
		// nothing is saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	/** {@inheritDoc} */
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings,
			final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		text.setText(nodeSettings.text());
		facetModelName.setText(nodeSettings.facetModelName());
		facetModelNameEnabled.setSelected(nodeSettings.facetModelNameEnabled());
		bookCode.setText(nodeSettings.bookCode());
		bookCodeEnabled.setSelected(nodeSettings.bookCodeEnabled());
		page.setValue(nodeSettings.page());
		pageEnabled.setSelected(nodeSettings.pageEnabled());
		pageSize.setValue(nodeSettings.pageSize());
		pageSizeEnabled.setSelected(nodeSettings.pageSizeEnabled());
		// The response type is set before updateComponents so that the format filter uses the
		// loaded type.
		responseType.setSelectedItem(nodeSettings.responseType());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// This runs last so that the enabled states and the filtered format list reflect every
		// loaded value.
		updateComponents();
	}

}
