/*
 * Builds the Swing options tab for the reseller-child delete node and copies values between its
 * widgets and a DeleteResellerChildNodeSettings instance. The tab is a grid of two rows, one for
 * the child identifier text field and one for the result format combo box, which lists the mappers
 * in DeleteResellerChildNodeSettings.MAPPERS. Loading reads the stored settings into the settings
 * object and then into the widgets. Saving runs the other way and validates first, so an invalid
 * entry keeps the dialog from storing anything.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteresellerchild;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "Brevo" Node.
 * Remove children from reseller's account.
 *
 */
class DeleteResellerChildNodeDialog extends NodeDialogPane {

    private final DeleteResellerChildNodeSettings nodeSettings = new DeleteResellerChildNodeSettings();

    private JTextField childIdentifier;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node.
     */
    DeleteResellerChildNodeDialog() {
		//Options
		addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell. Each row puts an east-anchored label at
		// gridx 0, an empty spacer label at gridx 1, and a stretching input with weightx 1 at
		// gridx 2.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton label = new LabelButton("Child Identifier:");
		panel.add(label, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		childIdentifier = new JTextField(30);
		panel.add(childIdentifier, c);
		// The constraints carry over from the previous cell, so gridx, weightx, fill and anchor
		// are reset here before the second row starts.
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
		// The combo box holds the same mapper instances as MAPPERS, which is why loadSettingsFrom
		// can reselect an entry by passing the object that getResponseMapper returns.
		resultFormat = new JComboBox<>(DeleteResellerChildNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {


        nodeSettings.childIdentifier(childIdentifier.getText());


        // MAPPERS is never empty and a JComboBox selects its first item by default, so a mapper is
        // selected here and the cast yields a value.
        final ResponseMapper responseMapper = (ResponseMapper) resultFormat.getSelectedItem();
        nodeSettings.resultFormat(responseMapper.identifier());

		// Validation comes before writing, so an empty child identifier throws
		// InvalidSettingsException and nothing is saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);


        childIdentifier.setText(nodeSettings.childIdentifier());

        // getResponseMapper throws NoSuchElementException if the stored format identifier matches
        // none of MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
