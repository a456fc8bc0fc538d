/*
 * Builds the Swing options tab for the case-read node and moves values between its three widgets
 * and a CasesReadNodeSettings instance. The id spinner and the response-type and result-format
 * combo boxes are created once, in the constructor. loadSettingsFrom copies stored values into
 * them, and saveSettingsTo validates them and writes them back. Changing the response type
 * rebuilds the result-format list so it only offers mappers that accept that type, and the
 * previous choice is kept when it is still listed.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesread;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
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
 * <code>NodeDialog</code> for the "CasesRead" Node.
 */
class CasesReadNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder shared by load and save. Each load and each save overwrites all three of its
     * fields, so nothing from one dialog session is relied on in the next.
     */
    private final CasesReadNodeSettings nodeSettings = new CasesReadNodeSettings();

    private JSpinner id;
    private JComboBox<String> responseType;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node. The dialog created here will show up when double
     * clicking on a node in KNIME Analytics Platform.
     */
    CasesReadNodeDialog() {
        // The widgets are built here, before any load or save call, so the component fields are
        // set whenever those methods run.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell. Each row resets gridx, weightx and
        // fill, so the stretch settings of the previous row's last column do not leak into the
        // next label.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new java.awt.Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty middle column keeps the grid at three columns in every row.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Null minimum and maximum leave the spinner unbounded. It starts at the default id 0 and
        // steps by 1.
        id = new JSpinner(new SpinnerNumberModel(CasesReadNodeSettings.ID_DEFAULT_VALUE,
                CasesReadNodeSettings.ID_MINIMUM_VALUE, CasesReadNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(id, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Response Type:"), c);

        c.gridx++;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        responseType = new JComboBox<>(CasesReadNodeSettings.RESPONSE_TYPE_VALUES);
        // Every change of the response type, including one made while loading, refilters the
        // result-format list.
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
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(CasesReadNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Rebuilds the result-format list from MAPPERS in their declared order, keeping only those
     * whose supportsResponseType accepts the selected type.
     */
    private void updateComponents() {
        // Captured before removeAllItems, which clears the current selection.
        final var previousSelection = resultFormat.getSelectedItem();

        resultFormat.removeAllItems();
        for (final var mapper : CasesReadNodeSettings.MAPPERS) {
            if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
                resultFormat.addItem(mapper);
            }
        }

        // This combo box is not editable, so it ignores an item that is no longer in its list. In
        // that case the first remaining mapper, selected when it was added, stays selected.
        resultFormat.setSelectedItem(previousSelection);
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id(((Integer) id.getValue()).intValue());
        nodeSettings.responseType((String) responseType.getSelectedItem());
        // Only the mapper's identifier is stored. The model turns it back into a mapper with
        // getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing lets the dialog refuse a blank result format instead of saving
        // it.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        id.setValue(nodeSettings.id());
        responseType.setSelectedItem(nodeSettings.responseType());
        // The stored mapper is selected while the list may still hold every mapper. The refilter
        // below keeps it only if the loaded response type supports it.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
