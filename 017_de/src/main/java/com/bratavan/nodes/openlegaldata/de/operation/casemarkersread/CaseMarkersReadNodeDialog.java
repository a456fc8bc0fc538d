/*
 * Builds the Swing options tab for reading one case marker and moves values between its three
 * inputs and a CaseMarkersReadNodeSettings instance. Loading fills that settings object from the
 * stored node settings and then copies its values into the id spinner, the response type box and
 * the result format box. Saving goes the other way and validates before writing. When the user
 * picks a response type, a listener rebuilds the result format box so that it lists only the
 * mappers that accept that type.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkersread;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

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

class CaseMarkersReadNodeDialog extends NodeDialogPane {

    /**
     * A working copy used only to carry values between the stored settings and the inputs. The
     * model keeps its own instance.
     */
    private final CaseMarkersReadNodeSettings nodeSettings = new CaseMarkersReadNodeSettings();

    private JSpinner id;
    private JComboBox<String> responseType;
    private JComboBox<ResponseMapper> resultFormat;

    CaseMarkersReadNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        final JLabel idTooltipButton = new JLabel("");
        panel.add(idTooltipButton, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Both bounds come from the settings and are null, which SpinnerNumberModel treats as no
        // limit. Any int can therefore be entered, stepping by one from the default of 0.
        id = new JSpinner(new SpinnerNumberModel(
            CaseMarkersReadNodeSettings.ID_DEFAULT_VALUE,
            CaseMarkersReadNodeSettings.ID_MINIMUM_VALUE,
            CaseMarkersReadNodeSettings.ID_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(id, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Response Type:"), c);
        c.gridx++;
        final JLabel responseTypeTooltipButton = new JLabel("");
        panel.add(responseTypeTooltipButton, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        responseType = new JComboBox<>(CaseMarkersReadNodeSettings.RESPONSE_TYPE_VALUES);
        // The format list is rebuilt whenever the response type changes, so a format that cannot
        // handle the chosen type is not offered.
        responseType.addActionListener(e -> updateComponents());
        panel.add(responseType, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        final JLabel resultFormatTooltipButton = new JLabel("");
        panel.add(resultFormatTooltipButton, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(CaseMarkersReadNodeSettings.MAPPERS);
        // Each mapper is drawn by the shared renderer instead of the default list rendering.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    // offer only the result formats which support the selected response type
    private void updateComponents() {
        // The selection is saved first because removeAllItems clears it, and the first item added
        // back then becomes selected.
        final Object previousSelection = resultFormat.getSelectedItem();
        resultFormat.removeAllItems();
        // Mappers are added in MAPPERS order, so the box keeps the order in which they are
        // declared.
        for (final ResponseMapper mapper : CaseMarkersReadNodeSettings.MAPPERS) {
            if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
                resultFormat.addItem(mapper);
            }
        }
        // An uneditable JComboBox ignores an item it does not contain. If the old format was
        // filtered out, the first supported mapper stays selected.
        resultFormat.setSelectedItem(previousSelection);
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner model holds Integer values, so this cast and unboxing yield the int setting.
        nodeSettings.id(((Integer) id.getValue()).intValue());
        nodeSettings.responseType((String) responseType.getSelectedItem());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty format identifier stops the save with
        // InvalidSettingsException and nothing is stored.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Missing keys fall back to defaults inside the settings class, so an unconfigured node
        // still fills every input.
        nodeSettings.loadSettingsFrom(settings);
        id.setValue(nodeSettings.id());
        responseType.setSelectedItem(nodeSettings.responseType());
        // Selects the mapper object itself, looked up by its stored identifier. getResponseMapper
        // throws if no mapper has that identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Filters once more for the loaded type and keeps the loaded format selected if that type
        // supports it.
        updateComponents();
    }

}
