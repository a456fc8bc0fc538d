/*
 * Dialog for the extract-news request: a text field for the page URL, a checkbox for the analyze
 * flag, and a combo box listing ExtractNewsNodeSettings.MAPPERS for the result format. Saving
 * copies the three controls into the dialog's own ExtractNewsNodeSettings, validates it and writes
 * it out; loading does the reverse. The controls are created in createOptionsPanel, which the
 * constructor runs, so they exist before any load or save.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.extractnews;

import com.bratavan.nodes.worldnewsapi.v1.LabelButton;
import com.bratavan.nodes.worldnewsapi.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class ExtractNewsNodeDialog extends NodeDialogPane {

	private final ExtractNewsNodeSettings nodeSettings = new ExtractNewsNodeSettings();

	private JTextField url;

	private JCheckBox analyze;

	private JComboBox<ResponseMapper> resultFormat;

	ExtractNewsNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2); // cell padding
		// Each row uses three grid columns: the label button right-aligned in column 0, an empty
		// label as a spacer in column 1, and the control in column 2. Only the control has weightx
		// 1, so it alone takes extra width.
		c.gridy = 0;
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton urlLabel = new LabelButton("URL:");
			panel.add(urlLabel, c);
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			url = new JTextField(30);
			panel.add(url, c);
		}

		// gridy moves down one row per field, and gridx, weightx, fill and anchor are reset at the
		// start of each row.
		c.gridy++;

		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton analyzeLabel = new LabelButton("Analyze:");
			panel.add(analyzeLabel, c);
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			analyze = new JCheckBox("true");
			panel.add(analyze, c);
		}

		c.gridy++;

		final var resultFormatLabel = new LabelButton("Result Format:");
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			panel.add(resultFormatLabel, c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			resultFormat = new JComboBox<>(ExtractNewsNodeSettings.MAPPERS);
			// The custom renderer decides how each ResponseMapper appears in the list.
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);
		}

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.url(url.getText());
		nodeSettings.analyze(analyze.isSelected());
		// The selected item is cast to ResponseMapper, and only its identifier is stored, not the
		// mapper itself.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so invalid input raises InvalidSettingsException and
		// nothing is saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		url.setText(nodeSettings.url());
		analyze.setSelected(nodeSettings.analyze());
		// The mapper is looked up from the stored identifier; the combo box changes its selection
		// only if the mapper matches one of its entries.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}

}
