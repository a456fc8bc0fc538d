/*
 * Builds the Swing options dialog for the coupon-collection request and moves values between its
 * controls and a GetCouponCollectionsNodeSettings instance. Limit, offset, sort and sort-by each
 * get a row with a label button, a checkbox and a value control. The checkbox decides whether the
 * parameter is sent, and updateComponents uses it to enable or disable the control.
 * loadSettingsFrom reads stored settings into the shared settings object and then into the
 * controls. saveSettingsTo goes the other way and validates before writing.
 */
package com.bratavan.nodes.brevo.v3.operation.getcouponcollections;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Node dialog of the "GetCouponCollections" node.
 */
class GetCouponCollectionsNodeDialog extends NodeDialogPane {

	/**
	 * Working copy of the settings, reused by every load and save; its fields hold whatever the
	 * last of those calls put there.
	 */
	private final GetCouponCollectionsNodeSettings nodeSettings = new GetCouponCollectionsNodeSettings();

	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JSpinner offset;
	private JCheckBox offsetEnabled;
	private JComboBox<String> sort;
	private JCheckBox sortEnabled;
	private JComboBox<String> sortBy;
	private JCheckBox sortByEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	GetCouponCollectionsNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out three columns: the right-aligned label, the enable checkbox, and the value control.
	 * Only the value control gets weightx 1 and horizontal fill, so extra width goes to it. One
	 * GridBagConstraints object is changed row by row, so each row must reset gridx, weightx, fill
	 * and anchor before adding its label.
	 */
	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		final var limitLabel = new LabelButton("Limit:");
		panel.add(limitLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.LINE_START;
		limitEnabled = new JCheckBox();
		limitEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox, but setSelected does not fire the checkbox's
		// action listener, so updateComponents is called here directly.
		limitLabel.addActionListener(e -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Limit runs from 0 to 100, starts at 50 and steps by 1. Because the arguments are Integer
		// objects, the Number/Comparable constructor is used.
		limit = new JSpinner(new SpinnerNumberModel(
				GetCouponCollectionsNodeSettings.LIMIT_DEFAULT_VALUE,
				GetCouponCollectionsNodeSettings.LIMIT_MINIMUM_VALUE,
				GetCouponCollectionsNodeSettings.LIMIT_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(limit, c);
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		final var offsetLabel = new LabelButton("Offset:");
		panel.add(offsetLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.LINE_START;
		offsetEnabled = new JCheckBox();
		offsetEnabled.addActionListener(e -> updateComponents());
		offsetLabel.addActionListener(e -> {
			offsetEnabled.setSelected(!offsetEnabled.isSelected());
			updateComponents();
		});
		panel.add(offsetEnabled, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The maximum passed here is null, which SpinnerNumberModel treats as no upper bound, so
		// offset may be any value from 0 up.
		offset = new JSpinner(new SpinnerNumberModel(
				GetCouponCollectionsNodeSettings.OFFSET_DEFAULT_VALUE,
				GetCouponCollectionsNodeSettings.OFFSET_MINIMUM_VALUE,
				GetCouponCollectionsNodeSettings.OFFSET_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(offset, c);
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		final var sortLabel = new LabelButton("Sort:");
		panel.add(sortLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.LINE_START;
		sortEnabled = new JCheckBox();
		sortEnabled.addActionListener(e -> updateComponents());
		sortLabel.addActionListener(e -> {
			sortEnabled.setSelected(!sortEnabled.isSelected());
			updateComponents();
		});
		panel.add(sortEnabled, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		sort = new JComboBox<String>(GetCouponCollectionsNodeSettings.SORT_VALUES);
		panel.add(sort, c);
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		final var sortByLabel = new LabelButton("Sort By:");
		panel.add(sortByLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.LINE_START;
		sortByEnabled = new JCheckBox();
		sortByEnabled.addActionListener(e -> updateComponents());
		sortByLabel.addActionListener(e -> {
			sortByEnabled.setSelected(!sortByEnabled.isSelected());
			updateComponents();
		});
		panel.add(sortByEnabled, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		sortBy = new JComboBox<String>(GetCouponCollectionsNodeSettings.SORT_BY_VALUES);
		panel.add(sortBy, c);
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add(new LabelButton("Result Format:"), c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.LINE_START;
		// Result format is not optional, so an empty label fills the checkbox column to keep the
		// three columns aligned.
		panel.add(new JLabel(""), c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(GetCouponCollectionsNodeSettings.MAPPERS);
		// Draws each mapper through the ResponseMapper renderer rather than by its toString.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		
		c.gridy++;
		
		return panel;
	}
	
	/**
	 * Keeps each value control enabled only while its checkbox is ticked. Disabled values are
	 * still saved, but the model leaves them out of the request.
	 */
	private void updateComponents() {
		limit.setEnabled(limitEnabled.isSelected());
		offset.setEnabled(offsetEnabled.isSelected());
		sort.setEnabled(sortEnabled.isSelected());
		sortBy.setEnabled(sortByEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.limit((int) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.offset((int) offset.getValue());
		nodeSettings.offsetEnabled(offsetEnabled.isSelected());
		nodeSettings.sort((String) sort.getSelectedItem());
		nodeSettings.sortEnabled(sortEnabled.isSelected());
		nodeSettings.sortBy((String) sortBy.getSelectedItem());
		nodeSettings.sortByEnabled(sortByEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before writing, so an empty result format makes the dialog reject the
		// save instead of storing it.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		offset.setValue(nodeSettings.offset());
		offsetEnabled.setSelected(nodeSettings.offsetEnabled());
		sort.setSelectedItem(nodeSettings.sort());
		sortEnabled.setSelected(nodeSettings.sortEnabled());
		sortBy.setSelectedItem(nodeSettings.sortBy());
		sortByEnabled.setSelected(nodeSettings.sortByEnabled());
		// getResponseMapper looks up the mapper by its stored identifier, so the combo box gets
		// the same instance that MAPPERS holds.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Needed because the setSelected calls above fire no action events; without this call the
		// controls would keep their previous enabled state.
		updateComponents();
	}
}
